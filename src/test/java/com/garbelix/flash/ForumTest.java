/*
 * Checks the forum screen. It loads the given forum url with the session id appended and hides its
 * loading view when the page finishes. Its back, forward, refresh, open-in-browser and close
 * buttons act on the WebView or the activity. A second test opens the net-game introduction and
 * follows its forum button into the same screen.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.ForumActivity;
import com.garbelix.flash.ui.NetGameIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * Takes one intent off the application's started-activity queue, or null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void forumLoadsWithTheSidAndItsButtonsWork() throws Exception {
        AppEngine.getInstance().setSid("s1001");
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ForumActivity.class)
                .putExtra("forumUrl", "http://games.example/forum?fid=7");
        Activity forum = Host.start(intent);
        // The WebView is the first child of the forum_webview container.
        WebView web = (WebView) ((ViewGroup) forum.findViewById(R.id.forum_webview)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        // The session id is added to the given url as a further "&sid=" parameter.
        String url = "http://games.example/forum?fid=7&sid=s1001";
        assertEquals(url, page.getLastLoadedUrl());
        View launcher = forum.findViewById(R.id.forum_launcher);
        assertEquals(View.VISIBLE, launcher.getVisibility());
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called directly
        // to stand for the page finishing.
        page.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, launcher.getVisibility());

        // Two history entries give back and forward somewhere to go. Back from page 2 lands on the
        // first url.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory("http://games.example/forum?fid=7&page=2");
        forum.findViewById(R.id.menu_back).performClick();
        assertEquals(url, web.getUrl());
        forum.findViewById(R.id.menu_forward).performClick();
        assertEquals("http://games.example/forum?fid=7&page=2", web.getUrl());
        forum.findViewById(R.id.menu_refresh).performClick();
        // Refresh counts as exactly one reload.
        assertEquals(1, page.getReloadInvocations());
        forum.findViewById(R.id.menu_jump).performClick();
        // The open-in-browser button starts an ACTION_VIEW intent whose data is the forum url that
        // was loaded with the sid.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        forum.findViewById(R.id.webview_back).performClick();
        assertTrue(forum.isFinishing());
    }

    @Test
    public void netGameIntroductionOpensItsForumAndBackCloses() throws Exception {
        Activity intro = Host.start(new Intent(RuntimeEnvironment.getApplication(), NetGameIntroduceActivity.class));
        assertTrue(((TextView) intro.findViewById(R.id.game_name)).getText().length() > 0);
        // The introduction fills in one content block and five screenshots.
        assertEquals(1, ((LinearLayout) intro.findViewById(R.id.netgame_introduce_content)).getChildCount());
        assertEquals(5, ((LinearLayout) intro.findViewById(R.id.shot_scroll_layout)).getChildCount());

        intro.findViewById(R.id.btn_bbs).performClick();
        Intent forum = nextStarted();
        assertEquals(ForumActivity.class.getName(), forum.getComponent().getClassName());
        Activity opened = Host.start(forum);
        // The forum opened from the introduction loads the url from its forumUrl extra, with the
        // sid added after it.
        assertTrue(shadowOf((WebView) ((ViewGroup) opened.findViewById(R.id.forum_webview)).getChildAt(0))
                .getLastLoadedUrl().startsWith(forum.getStringExtra("forumUrl")));

        intro.findViewById(R.id.list_back).performClick();
        assertTrue(intro.isFinishing());
    }
}
