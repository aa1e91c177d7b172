/*
 * Handles LoginActivity's login outcome on the handler's looper thread. Message 1 stops the
 * spinner, hides the overlay and shows a failure toast. Message 2 shows a welcome toast, finishes
 * the activity, copies the captured sid into the account as its token, saves the account, and then
 * routes on.
 */
package com.garbelix.flash.ui.account;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

final class LoginHandler  extends Handler {
    final LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.loadingAnim.stop();
                this.activity.launcherView.setVisibility(View.GONE);
                Toast.makeText(this.activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this.activity, "欢迎来到游戏地带", Toast.LENGTH_SHORT).show();
                this.activity.finish();
                // The sid taken from the web view becomes the account's token here, which requires
                // account to have been set already.
                this.activity.account.token = this.activity.sid;
                AccountRepository.getInstance().saveAccount(this.activity.account);
                Logger.debug("Tiny", "mGameUrl==null "+ (this.activity.gameUrl == null));
                // Routes by the first of playUrl, gameId above 0, or gameUrl that is set. When
                // none is set, the activity just finishes.
                if (this.activity.playUrl != null) {
                    AppEngine.getInstance().getLauncher().onStringResult(this.activity, this.activity.action, this.activity.playUrl);
                    return;
                }
                if (this.activity.gameId > 0) {
                    AppEngine.getInstance().getLauncher().onIntResult(this.activity, this.activity.action, this.activity.gameId);
                    return;
                }
                if (this.activity.gameUrl != null) {
                    this.activity.navigateAfterLogin(true);
                    return;
                } else {
                    Logger.debug("LoginActivity", "to AccountManagerActivity");
                    this.activity.finish();
                }
        }

	}
}
