/*
 * Login screen that loads a web login page in a LoginWebView and shows a loading overlay while
 * pages load. LoginWebViewClient extracts a sid and asks the network component for user info,
 * passing this activity as the ActionCallback. The callbacks store the returned UserInfo and post
 * a message to LoginHandler, which saves the account and decides where to go next. That route
 * depends on which extra started the screen: playUrl, gamePlayUrl, gameId or isNewLogin.
 */
package com.garbelix.flash.ui.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.ActionCallback;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.SublistActivity;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;

public class LoginActivity extends BaseActivity implements ActionCallback {
    private final String clearScript = "var $del = document.querySelector(\"body #clearQQ\");if($del){$del.style.display=\"\"}";
    AnimationDrawable loadingAnim;
    private byte pageType;
    LoginWebView webView;
    String sid; /*登录成功所获取的sid*/
    int gameId;/*登录成功后至启动的游戏 ID*/
    String playUrl; /*登录成功后至启动的游戏 URL*/
    String action;/* 若要跳入调用的 action 名称*/
    /**
     * qqScript fills the page's login name box. Its placeholder is swapped for the engine's
     * pending data when the login page finishes loading.
     */
    String gameUrl,qqScript = "var $qq = document.getElementById(\"ptlogin-name\");if($qq){$qq.value=\"GAMEZONE_QQ_NUMBER\"}";
    /**
     * Set by the isNewLogin extra; it stops the login form from being prefilled.
     */
    boolean newLogin = false;
    /**
     * True until the first page finishes loading. The client then hides the overlay and clears
     * this flag.
     */
    boolean loginPending = true;
    /**
     * Set by onUserInfo or onAvatarLoaded. LoginHandler sets its token and saves it, so it must be
     * filled before message 2 is handled.
     */
    UserInfo account;
    View launcherView;
    TextView msgView;
    private LoginWebViewClient webViewClient;
    /**
     * Created during construction on the thread that builds the activity, so its messages are
     * handled on that thread's looper.
     */
    private Handler handler = new LoginHandler(this);

    @Override
    public final byte getPageType() {
        return 3;
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.login_acc);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Extras are checked in order and only the first matching key is read. For example, an
            // intent carrying both playUrl and gameId keeps only playUrl and leaves gameId at 0.
            if (extras != null) {
                if (extras.containsKey("playUrl")) {
                    this.playUrl = extras.getString("playUrl");
                    this.action = getIntent().getAction();
                } else if (extras.containsKey("gamePlayUrl")) {
                    this.gameUrl = extras.getString("gamePlayUrl");
                    Logger.debug("Tiny", "[initLauncher] mGameUrl="+this.gameUrl);
                    // pageType is set only here; navigateAfterLogin compares it with 3.
                    this.pageType = extras.getByte("pageType");
                } else if (extras.containsKey("gameId")) {
                    this.gameId = extras.getInt("gameId");
                    this.action = getIntent().getAction();
                } else if (extras.containsKey("isNewLogin")) {
                    this.newLogin = true;
                }
            }
        }

        this.launcherView = findViewById(R.id.account_launcher);
        // The spinner is the ImageView's background, which must be an AnimationDrawable or this
        // cast throws.
        this.loadingAnim = (AnimationDrawable)((ImageView)this.launcherView.findViewById(R.id.circle)).getBackground();
        this.launcherView.post(new LaunchAnimRunnable(this));
        this.msgView = ((TextView)this.launcherView.findViewById(R.id.account_msg));
        LinearLayout layout = ((LinearLayout)findViewById(R.id.account_webview));
        this.webView = new LoginWebView(this);
        this.webViewClient = new LoginWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        // The client is set before loadUrl so the first page's callbacks reach it.
        webView.loadUrl("http://my.html5.qq.com/weblogin/s?aid=browserlogin&g_ut=3&btype=flashgame");
        layout.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Does nothing when success is false. On success, when pageType is 3, it first finishes any
     * SublistActivity found in the activity stack, then opens the game zone.
     */
    void navigateAfterLogin(boolean success) {
        if(success) {
            if (pageType == 3) {
                ActivityStack activityStack = (ActivityStack) AppEngine.getInstance().getComponent((byte) 10);
                SublistActivity sublistActivity = (SublistActivity) activityStack.findSublistActivity();
                if (sublistActivity != null) {
                    sublistActivity.finish();
                }
            }
            Logger.debug("Tiny", "to GameZoneActivity");
            ActivityLauncher.startActivity(this, GameZoneActivity.class);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a gamePlayUrl login calls navigateAfterLogin(false), which does nothing, and
        // the key is then handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.gameUrl != null) {
            navigateAfterLogin(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 得到自定义的progressDialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.do_login));
        return progressDialog;
    }

    @Override
    public final void onError(byte error) {
        // Message 1 reports failure; the error code is not passed on.
        handler.sendEmptyMessage(1);
    }

    @Override
    public final void onAvatarFailed() {
        // A failed avatar is still treated as success: message 2 saves whatever account onUserInfo
        // stored.
        handler.sendEmptyMessage(2);
    }

    @Override
    public final void onAvatarLoaded(UserInfo userInfo) {
        this.account = userInfo;
        handler.sendEmptyMessage(2);
    }

    /**
     * Only stores the account; saving waits for one of the avatar callbacks.
     */
    @Override
    public final void onUserInfo(UserInfo userInfo) {
        this.account = userInfo;
    }
}
