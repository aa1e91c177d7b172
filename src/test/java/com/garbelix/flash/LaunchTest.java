/*
 * Checks that starting the app from its launcher entry and following every hand-over ends on
 * GameZoneActivity with only the home page in its content area.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.garbelix.flash.ui.gamezone.GameZoneActivity;
import com.garbelix.flash.ui.gamezone.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomeScreenOnHomeTab() throws Exception {
        Activity front = Host.launch();

        assertTrue(front instanceof GameZoneActivity);
        ViewGroup content = front.findViewById(R.id.gz_main);
        // A single child means no other tab page sits alongside the home page.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof HomePage);
    }
}
