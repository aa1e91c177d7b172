/*
 * Robolectric tests of the account manager screen. Accounts are stored through AccountRepository,
 * the activity is started with Host, and rows are found by their qq text. One test checks which
 * account is marked current and switching by tapping a row. The other checks edit-mode delete with
 * its confirm dialog and the footer row that starts a new login.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.account.AccountManagerActivity;
import com.garbelix.flash.ui.account.AccountRepository;
import com.garbelix.flash.ui.account.LoginActivity;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** Stores an account as a login does; the last one stored is the current one. */
    private static void signedIn(String sid, String qq, String nickname) {
        // An empty imgurl keeps the row from needing an image download.
        UserInfo account = new UserInfo();
        account.token = sid;
        account.qq = qq;
        account.nickname = nickname;
        account.imgurl = "";
        AccountRepository.getInstance().saveAccount(account);
    }

    private static Activity open() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class));
    }

    /** The shown row of an account (accounts stored by other tests may be listed too). */
    private static View row(Activity manager, String qq) {
        ListView list = manager.findViewById(R.id.account_list);
        // Idling the main looper lets the adapter lay out its rows before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Footer views come last among the children and have no qq field, so they are left out;
        // only on-screen rows are searched.
        for (int i = 0; i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            if (qq(list.getChildAt(i)).equals(qq)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String qq(View row) {
        return ((TextView) row.findViewById(R.id.account_item_qq)).getText().toString();
    }

    @Test
    public void listsAccountsWithTheCurrentCheckedAndSwitchesOnTap() throws Exception {
        // Stored in this order so 10001, saved last, is the current account.
        signedIn("s1002", "10002", "游戏达人");
        signedIn("s1001", "10001", "小明");
        Activity manager = open();
        // A check drawable marks the current account; every other row has none.
        assertNotNull(((ImageView) row(manager, "10001").findViewById(R.id.account_item_check)).getDrawable());
        View other = row(manager, "10002");
        assertNull(((ImageView) other.findViewById(R.id.account_item_check)).getDrawable());

        ListView list = manager.findViewById(R.id.account_list);
        // Tapping the other account must make its sid current, close the manager and open
        // GameZoneActivity.
        list.performItemClick(other, list.indexOfChild(other), 0);
        assertEquals("s1002", AppEngine.getInstance().getSid());
        assertTrue(manager.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameZoneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deleteAsksThenRemovesAndFooterAddsAnAccount() throws Exception {
        signedIn("s1001", "10001", "小明");
        Activity manager = open();
        // Edit mode turns each row's check image into a delete control.
        manager.findViewById(R.id.account_modify).performClick();
        row(manager, "10001").findViewById(R.id.account_item_check).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // dialog_left confirms the delete.
        ask.findViewById(R.id.dialog_left).performClick();
        // The account must be gone from the user_info table as well as from the list.
        assertNull(((UserInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4))
                .getTableManager("user_info")).queryUserInfo("s1001"));
        assertNull(row(manager, "10001"));
        // The deleted account was the current one, so the sid falls back to "00".
        assertEquals("00", AppEngine.getInstance().getSid());

        ListView list = manager.findViewById(R.id.account_list);
        // The footer is the last child, and tapping it starts LoginActivity marked as a new login.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewLogin", false));
    }
}
