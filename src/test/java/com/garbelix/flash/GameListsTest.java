/*
 * Runs the home and games tabs, the category list and the list's error view against the test
 * server. The SID is stored and the engine initialised again before each launch, so the front
 * screen starts logged in or logged out as chosen. Lists are read through their adapters with
 * footer rows left out, and the tests wait until the expected rows and icons arrive. The last test
 * checks the retry policy's growing timeout directly, with no server.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.apn.RetryPolicy;
import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.GameInfoTableManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.SublistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;

/** The home and games tabs, the category list and the list's error view, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {

    /** Stores the sid as a login does and starts the app as the launcher would (the sid is read at process start). */
    private static Activity launchWithSid(String sid) throws Exception {
        // The server is set up before the app starts, so the first requests have somewhere to go.
        Host.server();
        ConfigStore.putString("SID", sid);
        // The engine is initialised again so it reads the SID just stored before Host.launch opens
        // the front screen.
        AppEngine.getInstance().init((GameZoneApplication) RuntimeEnvironment.getApplication());
        return Host.launch();
    }

    private static DatabaseManager db() {
        return (DatabaseManager) AppEngine.getInstance().getComponent((byte) 4);
    }

    private static String[] names(ListView list) {
        // Footer rows, such as the loading row while a page is fetched, carry no GameInfo, so they
        // are left out of the count.
        String[] names = new String[list.getAdapter().getCount() - list.getFooterViewsCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((GameInfo) list.getAdapter().getItem(i)).gameName;
        }
        return names;
    }

    /** A finger drags up over the list from its last row, as a user scrolls down. */
    private static void swipeUp(ListView view) {
        long t = SystemClock.uptimeMillis();
        // The swipe starts in the middle of the list, 10 px above the bottom of the last visible
        // row.
        float x = view.getWidth() / 2f, y = view.getChildAt(view.getChildCount() - 1).getBottom() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 40 px, 100 ms apart, then a lift 200 px above the start at 600 ms. The
        // list therefore scrolls down to its end.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void homeTabShowsTheUserAndTheGameRowsWithIcons() throws Exception {
        Activity front = launchWithSid("s1001");
        TextView name = front.findViewById(R.id.qq_name);
        ImageView avatar = front.findViewById(R.id.qq_icon);
        UserInfoTableManager users = (UserInfoTableManager) db().getTableManager("user_info");
        // Waits until the name is on screen and the stored user row also has avatar bytes,
        // checking all of these together.
        Host.waitFor(() -> "小明".contentEquals(name.getText()) && users.queryUserInfo("s1001") != null
                && users.queryUserInfo("s1001").avatarData != null);
        UserInfo stored = users.queryUserInfo("s1001");
        assertEquals("10001", stored.qq);
        assertEquals(View.GONE, front.findViewById(R.id.no_login).getVisibility());
        // sameAs compares the decoded stored avatar with the shown bitmap pixel by pixel.
        assertTrue(BitmapUtils.bytesToBitmap(stored.avatarData).sameAs(((BitmapDrawable) avatar.getDrawable()).getBitmap()));

        ListView list = front.findViewById(R.id.home_page_list).findViewById(R.id.super_list);
        // Waits for five rows and for the fifth row's icon to have loaded.
        Host.waitFor(() -> names(list).length == 5 && ((GameInfo) list.getAdapter().getItem(4)).icon != null);
        assertArrayEquals(new String[] {"星际跳跳", "泡泡龙", "连连看", "赛车小将", "水果忍者"}, names(list));
        GameInfo first = (GameInfo) list.getAdapter().getItem(0);
        // The first row's image must show the very Bitmap object held in its GameInfo.
        Host.waitFor(() -> ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable())
                .getBitmap() == first.icon);
        assertEquals("星际跳跳", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The icon of game 1005 is also stored in the game_info table.
        assertNotNull(((GameInfoTableManager) db().getTableManager("game_info")).queryIcon(1005));
    }

    @Test
    public void homeTabWithoutLoginShowsTheNotLoggedInText() throws Exception {
        Activity front = launchWithSid("00");

        assertEquals(View.VISIBLE, front.findViewById(R.id.no_login).getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.home_page_qq_info).getVisibility());
    }

    @Test
    public void gamesTabPagesTheRecommendListUntilAnEmptyPage() throws Exception {
        Activity front = launchWithSid("00");
        front.findViewById(R.id.gamezone_menu_game).performClick();
        ListView list = front.findViewById(R.id.recommend_page).findViewById(R.id.super_list);
        // Five rows and no footer mean the first page has finished loading.
        Host.waitFor(() -> names(list).length == 5 && list.getFooterViewsCount() == 0);

        swipeUp(list);
        // The second page adds two rows, making 7.
        Host.waitFor(() -> names(list).length == 7 && list.getFooterViewsCount() == 0);
        assertEquals("飞机大战", names(list)[5]);

        swipeUp(list); // page iStart=7 is empty
        Host.waitFor(() -> list.getFooterViewsCount() == 0);
        swipeUp(list); // paging has ended: no footer, no request
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(7, names(list).length);
    }

    @Test
    public void categoryOpensItsListInSublistActivity() throws Exception {
        Activity front = launchWithSid("00");
        Host.tap(front.findViewById(R.id.gamezone_menu_game));
        View tabs = front.findViewById(R.id.option_menu);
        ListView categories = (ListView) ((ViewGroup) front.findViewById(R.id.classify_page)).getChildAt(0);
        // Before the tab change the categories page is off screen.
        assertFalse(categories.getGlobalVisibleRect(new Rect()));
        int[] at = new int[2];
        tabs.getLocationInWindow(at);
        // Three quarters of the width is the middle of the right half. With tabs 480 px wide, for
        // example, the touch lands 360 px in.
        Host.touch(tabs.getRootView(), at[0] + tabs.getWidth() * 3 / 4f, at[1] + tabs.getHeight() / 2f); // the middle of 分类
        // Runs up to 100 frames of 16 ms (1.6 s of clock), one task each, stopping once the looper
        // is idle.
        for (int frame = 0; frame < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16)); // the pages slide frame by frame
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Host.draw(front); // the slid pages show on the next frame
        assertTrue(categories.getGlobalVisibleRect(new Rect()));
        Host.waitFor(() -> categories.getChildCount() > 3);
        // Six categories; the fourth row is the sports one.
        assertEquals(6, categories.getAdapter().getCount());
        TextView sports = categories.getChildAt(3).findViewById(R.id.category_name);
        assertEquals("体育竞技", sports.getText().toString());

        Host.tap(sports);
        Intent intent = Host.nextStarted();
        assertEquals(SublistActivity.class.getName(), intent.getComponent().getClassName());
        // The category's id reaches SublistActivity as the "listId" extra.
        assertEquals("104", intent.getStringExtra("listId"));
        Activity sublist = Host.start(intent);
        assertEquals("体育竞技", ((TextView) sublist.findViewById(R.id.sublist_title)).getText().toString());
        ListView list = sublist.findViewById(R.id.super_list);
        Host.waitFor(() -> names(list).length == 3);
        assertArrayEquals(new String[] {"赛车小将", "跑酷少年", "足球射门"}, names(list));
    }

    @Test
    public void failedFirstPageShowsTheErrorViewAndTappingItLoadsAgain() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is free while bound and closed right after, so nothing listens on it later.
            closed = socket.getLocalPort();
        }
        Host.proxy(closed); // nothing listens there: every request fails
        Activity front = Host.launch();
        View error = front.findViewById(R.id.home_page_list).findViewById(R.id.loading_error_view);
        ListView list = front.findViewById(R.id.home_page_list).findViewById(R.id.super_list);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        Host.server();
        // Once the server is back, tapping the error view hides it at once and requests the first
        // page again.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        Host.waitFor(() -> names(list).length == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void eachTimedOutAttemptOfARequestWaitsOneFirstTimeoutLonger() {
        BaseRequester requester = RequesterFactory.getRequester(); // as a list request's, retried by its policy
        RetryPolicy policy = new RetryPolicy(requester);
        // Each of three timeouts in a row is allowed another attempt.
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertTrue(policy.shouldRetry(new SocketTimeoutException(), attempt));
        }
        // 15000 * 4 = 60000 ms for the fourth attempt, one first timeout of 15000 ms longer than
        // the third.
        assertEquals(15000 * 4, requester.getTimeout()); // the 4th attempt's timeout
    }
}
