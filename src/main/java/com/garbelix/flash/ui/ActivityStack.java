/*
 * Keeps an ordered stack of BaseActivity instances, with the most recent on top, and answers
 * questions about it by page type. push first drops any existing entry for the same activity, so
 * each instance appears at most once and moves to the top when pushed again. peek, getPrevious and
 * isOnlyType read from the top end, while the type searches scan from the bottom upward.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.engine.Component;
import com.garbelix.flash.ui.base.BaseActivity;

import java.util.Stack;

public final class ActivityStack implements Component {

	/**
	 * 存放activity的单向列表，栈的操作
	 */
	private Stack<BaseActivity> activities;

	public ActivityStack() {
		activities = new Stack<BaseActivity>();
	}

	/**
	 * Removing before pushing keeps each activity listed once: pushing A, B and then A again
	 * leaves [B, A], not [A, B, A].
	 */
	public final void push(BaseActivity activity) {
		remove(activity);
		activities.push(activity);
	}

	public final void remove(BaseActivity activity) {
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	public final BaseActivity peek() {
		if (activities.isEmpty()) {
			return null;
		}
		return activities.peek();
	}

	public final void finishByType(byte pageType) {
		if (activities != null && !activities.empty()) {
			// Stack iteration runs from the oldest entry upward, and every activity of the type is
			// finished, not only the first match.
			for (BaseActivity activity : activities) {
				if (activity.getPageType() == pageType) {
					activity.finish();
				}
			}
		}
	}

	public final boolean containsType(byte pageType) {
		if (activities != null && !activities.empty()) {
			for (BaseActivity activity : activities) {
				if (activity.getPageType() == pageType) {
					return true;
				}
			}
		}
		return false;
	}

	public final BaseActivity findSublistActivity() {
		if (activities != null && !activities.empty()) {
			for (BaseActivity activity : activities) {
				if (activity.getPageType() == 6) {
					return activity;
				}
			}
		}
		return null;
	}

	public final boolean isOnlyType(byte pageType) {
		// An empty stack also counts as true; otherwise it holds only when the single entry has
		// the given type.
		return (activities == null || activities.empty()) || (activities.size() == 1 && activities.peek().getPageType() == pageType);
	}

	public final BaseActivity getPrevious() {
		if (activities != null && !activities.empty() && 1 < activities.size()) {
			// size minus 2 is the entry just below the top; for [A, B, C] this returns B.
			return activities.get(activities.size() - 1 - 1);
		} else {
			return null;
		}
	}
}
