/*
 * Exercises the More page opened through Host.more(). It covers the clear-cache row, whose confirm
 * dialog leads to deleting a game file and the engine database on external storage. It also covers
 * the rows and the list entry that open the account, forum and feedback screens, and the version
 * line. opened() turns the next intent the app recorded into a running activity after checking its
 * class.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.ui.FeedBackActivity;
import com.garbelix.flash.ui.ForumActivity;
import com.garbelix.flash.ui.account.AccountManagerActivity;
import com.garbelix.flash.ui.gamezone.MorePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

    /** Starts the activity the app asked for and returns it. */
    private static Activity opened(Class<?> type) throws Exception {
        // nextStarted runs pending and delayed messages first, so an activity started from a
        // posted callback is also seen.
        Intent next = Host.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Host.start(next);
    }

    @Test
    public void clearCacheAsksThenDeletesTheGameCacheAndEngineDatabase() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card with 200 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // An empty swf under flash/1001 and the engine database file are created so their removal
        // can be observed.
        File swf = new File("/sdcard/GameZone/flash/1001/game.swf");
        File db = new File("/sdcard/GameZone/henoandroid.db");
        swf.getParentFile().mkdirs();
        new FileOutputStream(swf).close();
        new FileOutputStream(db).close();
        MorePage more = Host.more();
        Context context = more.getContext();

        more.findViewById(R.id.more_clear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog must show the clear-cache prompt; dialog_left is the button that confirms, as
        // the deletion that follows shows.
        assertEquals(context.getString(R.string.more_clear_cache), ((TextView) ask.findViewById(R.id.extra_text)).getText().toString());
        ask.findViewById(R.id.dialog_left).performClick();

        // The completion toast is what the app shows once clearing is done; waiting for it puts
        // the file checks after the deletion.
        Host.waitFor(() -> context.getString(R.string.more_cache_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swf.exists());
        assertFalse(db.exists());
    }

    @Test
    public void rowsOpenTheirScreensAndTheVersionIsShown() throws Exception {
        ConfigStore.putLong("submit_time", System.currentTimeMillis()); // today's counters are sent: they stay
        MorePage more = Host.more();
        Context context = more.getContext();
        // The k21 counter after the first open is the baseline for the second tap.
        int counted = ConfigStore.getInt("k21");
        Host.tap(((Activity) context).findViewById(R.id.gamezone_menu_more_layout)); // again: already shown
        assertEquals(counted, ConfigStore.getInt("k21"));

        more.findViewById(R.id.more_change_account).performClick();
        opened(AccountManagerActivity.class);
        more.findViewById(R.id.more_feedback).performClick(); // the forum row
        // The forumUrl extra must be present and start with the forum's address.
        assertTrue(opened(ForumActivity.class).getIntent().getStringExtra("forumUrl").startsWith("http://wap.forum.example/"));
        // Position 2 of the list is the feedback entry, reached by scrolling; its label is checked
        // before the tap.
        View feedback = Host.moreEntry(more, 2);
        assertEquals(context.getString(R.string.feedback), ((TextView) feedback.findViewById(R.id.gz_more_item_name)).getText().toString());
        // A real tap rather than performClick, so the ListView's item click fires only after the
        // press has shown.
        Host.tap(feedback); // the list's feedback entry
        opened(FeedBackActivity.class);

        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // Only the first three characters of versionName are shown, so 1.2.5 shows as V1.2.
        assertEquals("版本号: V" + version.substring(0, 3), ((TextView) more.findViewById(R.id.version_info)).getText().toString());
    }
}
