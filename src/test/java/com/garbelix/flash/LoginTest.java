/*
 * Drives LoginActivity through sign-in by replaying WebViewClient page events for a redirect, then
 * checks where the sid ends up and which screen follows. The sid comes either from the redirect
 * URL's query or from cookies on the parent domain of the sign-in page; the app stores a UserInfo
 * row for it. The next screen depends on the extras the login was opened with: playUrl or gameId
 * lead to LoadingActivity, while pageType 3 from a list leads to GameZoneActivity. An unknown sid,
 * or a user-info reply that is not JSON, leaves the login screen up with a failure toast.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.SublistActivity;
import com.garbelix.flash.ui.account.LoginActivity;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The sign-in page itself is the sign-in service's; its page events are played to the app's client. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Adds at most one extra: an Integer value goes in as an int extra, any other value as a
     * String, and a null key adds nothing. For example, login("gameId", 1002) gives
     * getIntExtra("gameId", 0) == 1002.
     */
    private static Intent login(String key, Object value) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (key != null) {
            intent.putExtra(key, (String) value);
        }
        return intent;
    }

    private static WebView webView(Activity login) {
        // The WebView is the first child of the account_webview container, not the view with that
        // id itself.
        return (WebView) ((ViewGroup) login.findViewById(R.id.account_webview)).getChildAt(0);
    }

    /** The sign-in page loads, then redirects to a page whose URL carries the sid. */
    private static void signIn(Activity login, String redirect) {
        WebView web = webView(login);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starts from the last URL the app loaded, so the client sees the sign-in page finish
        // before the redirect, as a browser would report it.
        String page = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        client.onPageStarted(web, redirect, null);
        client.onPageFinished(web, redirect);
    }

    /**
     * Component 4 is cast to DatabaseManager and its user_info table is queried; a null result
     * means no row exists for the sid.
     */
    private static UserInfo stored(String sid) {
        return ((UserInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4))
                .getTableManager("user_info")).queryUserInfo(sid);
    }

    @Test
    public void sidInPageUrlStoresTheAccountAndStartsTheGame() throws Exception {
        Host.server();
        Activity login = Host.start(login("playUrl", "http://games.example/play?iGameID=1001"));
        // The activity must already have loaded the sign-in page, whose URL contains /weblogin/.
        assertTrue(shadowOf(webView(login)).getLastLoadedUrl().contains("/weblogin/"));

        signIn(login, "http://games.example/index?sid=s1001&g_ut=3");
        // A finishing activity is the sign of success; the reply arrives asynchronously, so
        // waitFor idles the looper until it does.
        Host.waitFor(login::isFinishing);

        UserInfo account = stored("s1001");
        // qq and nickname come from the server's answer for s1001, and the sid is kept both in
        // ConfigStore under SID and on the engine.
        assertEquals("10001", account.qq);
        assertEquals("小明", account.nickname);
        assertEquals("s1001", ConfigStore.getString("SID", null));
        assertEquals("s1001", AppEngine.getInstance().getSid());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // The playUrl extra is handed on unchanged to LoadingActivity.
        assertEquals("http://games.example/play?iGameID=1001", next.getStringExtra("playUrl"));
    }

    @Test
    public void sidFromCookieGoesOnByGameIdOrToTheGameZone() throws Exception {
        Host.server();
        Activity login = Host.start(login("gameId", 1002));
        String page = shadowOf(webView(login)).getLastLoadedUrl();
        String host = Uri.parse(page).getHost();
        // Cookies are set on the sign-in host without its first label, so a host a.b.c gives b.c
        // and the cookies cover its subdomains. The redirect below carries no sid, so the app has
        // to read it from these cookies.
        CookieManager.getInstance().setCookie(host.substring(host.indexOf('.') + 1), "msid=m1; path=/");
        // msid is set first and sid second; the stored account is s1002, which shows the app reads
        // the sid cookie.
        CookieManager.getInstance().setCookie(host.substring(host.indexOf('.') + 1), "sid=s1002; path=/");
        signIn(login, "http://games.example/index?g_ut=3");
        Host.waitFor(login::isFinishing);
        assertEquals("10002", stored("s1002").qq);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("gameId", 0));

        ActivityStack stack = (ActivityStack) AppEngine.getInstance().getComponent((byte) 10);
        for (BaseActivity stale; (stale = stack.findSublistActivity()) != null; ) {
            stack.remove(stale); // lists other tests left open: a fresh process has none
        }
        Activity list = Host.start(new Intent(RuntimeEnvironment.getApplication(), SublistActivity.class)
                .putExtra("listId", "101").putExtra("listTitle", "list"));
        // Here the URL goes in gamePlayUrl, not playUrl, and pageType 3 is a byte extra; this
        // login leads to GameZoneActivity and finishes the open list screen.
        Intent fromList = login("gamePlayUrl", "http://games.example/play?iGameID=1003").putExtra("pageType", (byte) 3);
        login = Host.start(fromList);
        // This time the sid is in the redirect URL, and it is one the server has an account for.
        signIn(login, "http://games.example/index?sid=s1001");
        Host.waitFor(login::isFinishing);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void unknownSidKeepsTheLoginScreen() throws Exception {
        Host.server();
        Activity login = Host.start(login(null, null));
        // The server has no account for this sid.
        signIn(login, "http://games.example/index?sid=nobody");
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // After a failed sign-in, account_launcher stays gone.
        assertEquals(View.GONE, login.findViewById(R.id.account_launcher).getVisibility());
        // No row is written for a sid that failed to sign in.
        assertNull(stored("nobody"));
    }

    @Test
    public void userInfoReplyThatIsNotJsonShowsTheLoginFailure() throws Exception {
        // a network that answers every request with its own page
        HttpServer gateway = Host.replying("<html>sign in to the network</html>".getBytes(), new AtomicInteger());
        try {
            Activity login = Host.start(login(null, null));
            signIn(login, "http://games.example/index?sid=s1001");
            Host.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        } finally {
            // Stopping frees the port, but the proxy still points at it; later tests call
            // Host.server(), which points it back.
            gateway.stop(0);
        }
    }
}
