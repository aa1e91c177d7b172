/*
 * Exercises WebViewActivity by starting it with one URL extra (jumpUrl, playUrl or openUrl) and
 * reading what ShadowWebView recorded: the last loaded URL, the last loadDataWithBaseURL data and
 * the clients installed. The tests call the clients' page events and openFileChooser by hand. They
 * then check the loading views, the error page, the URLs the activity builds and the activities it
 * starts.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.flash.engine.webview.WKWebChromeClient;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Under Robolectric the web view loads nothing: the page events a load would bring are played to its client. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The extra's key decides how the activity treats the URL: jumpUrl is loaded as given, while
     * playUrl and openUrl are rewritten, as the tests below show.
     */
    private static Activity open(String key, String url) throws Exception {
        return Host.start(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(key, url));
    }

    private static WebView webView(Activity activity) {
        // Takes child 0 of webview_layout as the activity's WebView.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_layout)).getChildAt(0);
    }

    @Test
    public void opensItsPageWithLoadingOverlayAndErrorPage() throws Exception {
        String url = "http://games.example/h5/1005/index.html";
        Activity portal = open("jumpUrl", url);
        WebView web = webView(portal);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        View loading = portal.findViewById(R.id.webview_loading);
        View progress = portal.findViewById(R.id.webview_browser_progress);
        // The loading overlay shows from the start, before any page event.
        assertEquals(View.VISIBLE, loading.getVisibility());

        WebViewClient client = page.getWebViewClient();
        // onPageStarted shows the progress bar and onPageFinished hides it; the overlay goes away
        // only some time later, hence waitFor.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        Host.waitFor(() -> loading.getVisibility() == View.GONE);

        // An error makes the activity load its own page through loadDataWithBaseURL, showing the
        // description in a paragraph and the code -2.
        client.onReceivedError(web, -2, "host unreachable", url);
        String shown = page.getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("<p>host unreachable</p>") && shown.contains("-2"));
    }

    @Test
    public void gamePagesOpenAndAFlashLinkLaunchesTheGame() throws Exception {
        Activity portal = open("playUrl", "http://games.example/play?iGameID=1001&sid=old");
        // With no sign-in cookies, sid=old becomes sid=00 and g_from=0C0 is appended.
        assertEquals("http://games.example/play?iGameID=1001&sid=00&g_from=0C0", shadowOf(webView(portal)).getLastLoadedUrl());

        for (String host : new String[] {"html5.qq.com", "imtt.qq.com"}) { // the portal's sign-in cookies
            CookieManager.getInstance().setCookie(host, "msid=m1");
            CookieManager.getInstance().setCookie(host, "sid=s1");
        }
        portal = open("playUrl", "http://games.example/play?iGameID=1001&sid=old");
        // With the cookies set, sid takes the sid cookie's value s1; the msid cookie is not used
        // for it.
        assertEquals("http://games.example/play?iGameID=1001&sid=s1&g_from=0C0", shadowOf(webView(portal)).getLastLoadedUrl());

        portal = open("openUrl", "http://games.example/game?iGameID=1001&fpmod=mrfpinternal");
        WebView web = webView(portal);
        // An openUrl game page is loaded as the play page: /game becomes /play and the query stays
        // the same.
        assertEquals("http://games.example/play?iGameID=1001&fpmod=mrfpinternal", shadowOf(web).getLastLoadedUrl());
        String link = "qb://player/x-shockwave-flash?playURL=http%3A%2F%2Fgames.example%2Fplay%3FiGameID%3D1001"
                + "&data=imtt%3A%2F%2F1001%2Fjump.swf&mainver=3&imtt=http%3A%2F%2Fgames.example%2Fimtt"
                + "&flashvars=qqb%3D0%26gamename%3DJump";
        // onPageStarted with this link must start the game and finish the activity instead of
        // loading the link.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);

        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FlashInfo info = (FlashInfo) game.getSerializableExtra("key_flashInfo");
        // Either DownloadActivity or PlayerActivity is accepted, in any package.
        assertTrue(game.getComponent().getClassName().matches(".*\\.(Download|Player)Activity"));
        assertEquals("1001", info.gameId);
        assertEquals("imtt://1001/jump.swf", info.flashUrl);
        assertEquals("Jump", info.gameName);
        assertTrue(portal.isFinishing());
    }

    @Test
    public void pickedImageGoesToTheUploadAndACancelledPickGivesNone() throws Exception {
        Activity portal = open("jumpUrl", "http://games.example/h5/1005/index.html");
        ShadowActivity shadow = shadowOf(portal);
        WKWebChromeClient chrome = (WKWebChromeClient) shadowOf(webView(portal)).getWebChromeClient();
        List<Uri> given = new ArrayList<>();
        // Records every value the chooser hands back, null included.
        ValueCallback<Uri> upload = new ValueCallback<Uri>() {
            @Override public void onReceiveValue(Uri uri) { given.add(uri); }
        };

        // Each openFileChooser starts a picker for a result, and receiveResult plays the picker's
        // reply back to the activity.
        chrome.openFileChooser(upload);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/face.jpg"))));
        chrome.openFileChooser(upload);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The cancelled pick must still call the callback, with null.
        assertEquals(Arrays.asList(Uri.fromFile(new File("/sdcard/DCIM/face.jpg")), null), given);
    }
}
