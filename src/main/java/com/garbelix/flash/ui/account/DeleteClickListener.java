/*
 * Listens for clicks on a row's delete marker and asks for confirmation in a message dialog,
 * passing the account to DeleteConfirmCallback, which performs the actual removal.
 */
package com.garbelix.flash.ui.account;

import android.view.View;

import com.garbelix.flash.R;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.base.DialogHelper;

final class DeleteClickListener  implements View.OnClickListener {
    final AccountListAdapter adapter;
	private final UserInfo account;

	DeleteClickListener(AccountListAdapter adapter,
			UserInfo account) {
		this.adapter = adapter;
		this.account = account;
	}

	@Override
	public final void onClick(View v) {
        DialogHelper.showMessageDialog(adapter.owner, R.string.sure_del_accout, new DeleteConfirmCallback(this,account));
	}
}
