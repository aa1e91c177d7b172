/*
 * Holds the state, request, connection and listener list that download and update tasks share, and
 * turns the current state into one listener callback. Subclasses run on their own thread and set
 * state. They call notifyListeners after each change, and closeConnection once a request is done.
 */
package com.garbelix.flash.engine.download.task;

import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.cache.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTask implements Runnable {

	protected List listeners;
	protected HttpRequest request;

	protected BaseRequester connection;

	protected HttpResponse2 response;
	public Byte state = (byte) 0;
	protected boolean cancelRequested = false;
	protected boolean finished = false;
	private int connectionId;
	protected int elapsedMillis;
	protected boolean paused;

	public final byte getState() {
		return state;
	}

	/**
	 * Stores the response and records the connection's id, or 0 when there is no connection.
	 */
	public final void attachResponse(HttpResponse2 resp) {
		this.response = resp;
		if (connection != null) {
			this.connectionId = connection.getId();
		} else {
			this.connectionId = 0;
		}
	}

	public String getUrl() {
		String retVal = null;
		// Only taskType 0 yields the request URL here; DownloadTask overrides this to return it
		// whatever the type.
		if (taskType == 0) {
			if (request != null) {
				retVal = request.getUrl();
			}
		}
		return retVal;
	}

	public final boolean isCancelRequested() {
		return cancelRequested;
	}

	protected final void closeConnection() {
		Logger.debug("Task", "CloseQuietly");
		// A changed cookie is only logged. The connection is then closed and dropped, so the next
		// request must create a new one.
		if (connection != null && connection.cookieChanged) {
			Logger.debug("Task", "BackWrite Cookie");
		}

		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	protected final void notifyListeners() {
		// The state is read once, so every listener receives the same callback even if state
		// changes during the loop.
		byte snapState = state.byteValue();
		if (listeners != null) {
			switch (snapState) {
			case STATE_STARTED:
				for (Object listener : listeners) {
					((TaskListener) listener).onStarted(this);
				}
				break;
			case STATE_PROGRESSED:
				for (Object listener : listeners) {
					((TaskListener) listener).onProgress(this);
				}
				break;
			case STATE_SUCCEEDED:
				for (Object listener : listeners) {
					((TaskListener) listener).onSucceeded(this);
				}
				break;
			// Error, cancel, MD5 mismatch and update failure all map to onFailed.
			// STATE_CANCELED_PROGRESSED has no case, so entering it notifies no one.
			case STATE_ERROR:
			case STATE_CANCELED:
			case STATE_MD5_CHECKED_ERROE:
			case STATE_WUP_FAILED:
				for (Object listener : listeners) {
					((TaskListener) listener).onFailed(this);
				}
				break;
			case STATE_PENDING:
				for (Object listener : listeners) {
					((TaskListener) listener).onPending(this);
				}
				break;
			}
		}
	}

	/**
	 * Duplicates are found by identity, so adding the same listener twice keeps a single entry.
	 */
	public final void addListener(TaskListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		boolean contains = false;
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			TaskListener ele = (TaskListener) i.next();
			if (ele == listener) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			listeners.add(listener);
		}
	}

	public final void removeListener(TaskListener listener) {
		if (listeners != null) { // created only by the first addListener
			listeners.remove(listener);
		}
	}

	public byte taskType;
	protected static final byte TASK_DOWNLOAD = 3;


	protected static final byte STATE_PENDING = 0;
	protected static final byte STATE_STARTED = 1;
	protected static final byte STATE_PROGRESSED = 2;
	protected static final byte STATE_SUCCEEDED = 3;
	protected static final byte STATE_ERROR = 5;
	protected static final byte STATE_CANCELED_PROGRESSED = 7;
	protected static final byte STATE_CANCELED = 6;

	protected static final byte STATE_WUP_FAILED = 4;

	protected static final byte STATE_MD5_CHECKED_ERROE = 10;

}
