/*
 * Builds and drives a download dialog from a single layout. Its prompt text and two buttons change
 * with a byte state, and the user's choices go to a StateCallback. show inflates the layout,
 * builds the dialog, applies the state, shows it and installs dismiss and key listeners.
 * showDownloading, setProgress and showFailed then rewrite that same dialog. The action and
 * listener classes read the dialog and listener fields directly. A dismiss listener sets dialog
 * back to null, and the update paths check it, so calls after dismissal change nothing.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.StringUtils;
import com.garbelix.flash.engine.config.StateCallback;
import com.garbelix.flash.ui.base.CustomAlertDialog;
import com.garbelix.flash.ui.base.DialogCallback;
import com.garbelix.flash.ui.base.DialogHelper;

public final class DownloadDialog {
	private Context context = null;
	/**
	 * Null before show and after a dismiss listener clears it. Package-private so the helper
	 * classes can reach it.
	 */
	CustomAlertDialog dialog = null;
	/**
	 * Receives onStart, onResume, onPause, onStop and onToggle from the button, key and dismiss
	 * handlers.
	 */
	StateCallback listener = null;
	
	public DownloadDialog(final Context context, StateCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	public final synchronized CustomAlertDialog show(byte state) {
		// A null parent inflates the layout unattached; the dialog helper then hosts it.
		View v = LayoutInflater.from(this.context).inflate(R.layout.dialog_extra_download, null);
		this.dialog = DialogHelper.buildViewDialog(this.context, this.context.getString(R.string.download),
						this.context.getString(R.string.dialog_cancel), v);
		// The state is applied before show, so text and buttons are in place when the dialog
		// appears.
		this.setState(state);
		this.dialog.show();
		// DownloadDismissListener is the default. The start, setup, update and continue actions
		// replace it with DownloadDismissStartListener.
		this.dialog.setOnDismissListener(new DownloadDismissListener(this));
		this.dialog.setOnKeyListener(new DownloadKeyListener(this));
		return this.dialog;
	}

	/**
	 * Moves to state 3, which makes the progress layout visible, then fills in the percentage and
	 * formatted size. For example, 42 and a byte count show "42%" and the formatted size.
	 */
	public final synchronized void showDownloading(int progress, long size) {
		if (this.dialog != null) {
			this.setState((byte) 3);
			this.setProgress(progress);
			TextView label = (TextView) this.dialog.findViewById(R.id.download_size_text);
			label.setText(StringUtils.formatSize(size));
		}
	}
	
	public final synchronized void setProgress(int progress) {
		if (this.dialog != null) {
			TextView label = (TextView) this.dialog.findViewById(R.id.download_progress_text);
			// Shows the number followed by a percent sign, so 42 becomes "42%". The bar gets the
			// same value, within whatever maximum the layout sets.
			label.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
			ProgressBar progressBar = (ProgressBar) this.dialog.findViewById(R.id.download_progress_bar);
			progressBar.setProgress(progress);
		}
	}
	
	public final synchronized void showFailed() {
		// State 5 hides the progress layout and offers continue and cancel.
		this.setState((byte) 5);
	}
	
	public final synchronized void dismiss() {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}
	
	
	synchronized void setState(byte state) {
		if (this.dialog != null) {
			// Each case sets the prompt, the left button (title, action and whether a click
			// dismisses first) and the right button, and a null title hides a button. Only states
			// 3 and 5 change the progress layout's visibility. Any other byte value leaves the
			// dialog as it is.
			switch (state) {
				case 4: // loading
					// Loading shows only a left cancel button, which dismisses the dialog.
					this.setResourceText(R.string.loading_resource);
					this.setPositiveButton(this.context.getString(R.string.context_menu_cancel), 
							new LoadingCancelAction(this), true);
					this.setNegativeButton(null, null);
					break;
				case 0: // ask to download
					this.setResourceText(R.string.download_qqbrowser_prompt);
					// Here the left button does not dismiss, so StartDownloadAction can switch the
					// open dialog to loading.
					this.setPositiveButton(this.context.getString(R.string.context_menu_setup),
							new StartDownloadAction(this), false);
					this.setNegativeButton(this.context.getString(R.string.context_menu_later), new CloseLaterAction(this));
					break;
				case 1: // ask to download, browser already present
					this.setResourceText(R.string.download_qqbrowser_prompt_has_mtt);
					this.setPositiveButton(this.context.getString(R.string.context_menu_setup),
							new SetupWithMttAction(this), false);
					this.setNegativeButton(this.context.getString(R.string.context_menu_later), new LaterWithMttAction(this));
					break;
				case 3: // downloading
					this.setResourceText(R.string.downloading_qqbrowser);
					this.setPositiveButton(this.context.getString(R.string.context_menu_cancel), 
								new DownloadingCancelAction(this), true);
					this.setNegativeButton(null, null);
					// Progress views appear only in this state. Leaving it through state 5 hides
					// them again.
					this.dialog.findViewById(R.id.download_progress_layout).setVisibility(View.VISIBLE);
					break;
				case 2: // ask to update
					this.setResourceText(R.string.update_qqbrowser_prompt);
					this.setPositiveButton(this.context.getString(R.string.context_menu_update),
							new UpdateAction(this), false);
					this.setNegativeButton(this.context.getString(R.string.context_menu_later), new LaterUpdateAction(this));
					break;
				case 5: // download failed
					this.setResourceText(R.string.download_qqbrowser_failed);
					this.setPositiveButton(this.context.getString(R.string.continue_download),
							new ContinueDownloadAction(this), false);
					this.setNegativeButton(this.context.getString(R.string.context_menu_cancel), new DismissCancelAction(this));
					this.dialog.findViewById(R.id.download_progress_layout).setVisibility(View.GONE);
					break;
				}
			}
		}
		
		/**
		 * Replaces the prompt text with the given string resource. Does nothing once the dialog is
		 * gone.
		 */
		private void setResourceText(int resId) {
			if (this.dialog != null) {
				TextView label = (TextView) this.dialog.findViewById(R.id.download_resource_text);
				label.setText(this.context.getString(resId));
			}
		} 
		
		private void setPositiveButton(String title, DialogCallback action, boolean dismissOnClick) {
			if (this.dialog != null) {
				if (title == null) {
					this.dialog.getLeftButton().setVisibility(View.GONE);
				} else {
					this.dialog.getLeftButton().setVisibility(View.VISIBLE);
					this.dialog.getLeftButton().setText(title);
					// A new listener replaces the previous one on each state change, so only the
					// current state's action runs.
					this.dialog.getLeftButton().setOnClickListener(new DismissingClickListener(this, dismissOnClick, action));
				}
			}
		} 
		
		private void setNegativeButton(String label, DialogCallback action) {
			// Called only from setState after its null check, so dialog is present here.
			if (label == null) {
				this.dialog.getRightButton().setVisibility(View.GONE);
			} else {
				this.dialog.getRightButton().setVisibility(View.VISIBLE);
				this.dialog.getRightButton().setText(label);
				// The right button always dismisses before its action runs, through
				// ActionClickListener.
				this.dialog.getRightButton().setOnClickListener(new ActionClickListener(this, action));
			}
		}
	}
