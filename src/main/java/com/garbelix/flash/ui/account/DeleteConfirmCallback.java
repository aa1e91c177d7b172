/*
 * When the delete dialog calls onCancel, removes the account from the activity's list and redraws
 * first, then deletes it from the store, which also resets the sid if it was the active account.
 */
package com.garbelix.flash.ui.account;

import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.base.DialogCallback;

final class DeleteConfirmCallback extends DialogCallback {
    final DeleteClickListener listener;
	private final UserInfo account;

	DeleteConfirmCallback(DeleteClickListener listener,
			UserInfo account) {
		this.listener = listener;
		this.account = account;
	}

	@Override
	public final void onCancel() {
        this.listener.adapter.owner.accounts.remove(account);
        this.listener.adapter.owner.adapter.notifyDataSetChanged();
        AccountRepository.getInstance().deleteAccount(account);
    }
}
