/*
 * Dialog callback that ActionLauncher passes to the update question; its onCancel starts
 * AppUpdate.updatePlugin with the context captured at construction.
 */
package com.garbelix.flash.engine;

import android.content.Context;

import com.garbelix.flash.engine.update.AppUpdate;
import com.garbelix.flash.ui.base.DialogCallback;

final class UpdateConfirmCallback extends DialogCallback
{
	private final Context context;
	final ActionLauncher launcher;
	
	UpdateConfirmCallback(ActionLauncher actionLauncher, Context context)
	{		
		this.launcher = actionLauncher;
		this.context = context;
	}// end UpdateConfirmCallback(ActionLauncher,context)
	
	@Override
	public final void onCancel()
	{
		new AppUpdate(context).updatePlugin();
	}// end onCancel()
}
