/*
 * Submits feedback through the More page's list and checks the server's record and the toast shown
 * for each outcome: success, empty text, a second submit over the limit, and a session with no
 * login. Every submit opens a new feedback screen and sets the session id after the screen is up,
 * just before the submit tap.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.FeedBackActivity;
import com.garbelix.flash.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /** Opens the feedback screen from the More page's list as the given session, types the text and taps submit. */
    private static Activity submit(String sid, String text) throws Exception {
        Host.tap(Host.moreEntry(Host.more(), 2));
        Intent next = Host.nextStarted();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        Activity feedback = Host.start(next);
        // Set after the screen has started, so the submit sends this call's session id.
        AppEngine.getInstance().setSid(sid);
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText(text);
        Host.tap(feedback.findViewById(R.id.feedback_submit_btn));
        return feedback;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void textIsPostedAndSuccessClosesTheScreen() throws Exception {
        GameServer server = Host.server();
        Activity feedback = submit("s1001", "游戏很好玩 & more");
        // Success is detected by the screen finishing; the toast is only read after that.
        Host.waitFor(feedback::isFinishing);
        assertEquals(string(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<String> received = server.feedbacks();
        // The server stores each entry as "sid: text". The last entry must carry the Chinese text
        // and the ampersand unchanged.
        assertEquals("s1001: 游戏很好玩 & more", received.get(received.size() - 1));
    }

    @Test
    public void emptyTextOverLimitAndNoLoginEachGetTheirAnswer() throws Exception {
        GameServer server = Host.server();
        int sent = server.feedbacks().size();
        submit("s1002", "");
        assertEquals(string(R.string.feedback_no_null), ShadowToast.getTextOfLatestToast());
        // Empty text gets its toast without a request: the server's count does not move.
        assertEquals(sent, server.feedbacks().size());

        submit("s1002", "first");
        // Waits until the first submit has either reached the server or produced a further toast.
        // Only then is the second one sent, so it is the second that meets the limit.
        Host.waitFor(() -> server.feedbacks().size() > sent || ShadowToast.shownToastCount() > 1);
        Activity again = submit("s1002", "second");
        Host.waitFor(() -> string(R.string.feedback_overlimit).equals(ShadowToast.getTextOfLatestToast()));
        // The over-limit answer leaves the screen open.
        assertTrue(!again.isFinishing());

        // A sid of "00" counts as not logged in. The answer is the login screen rather than a
        // request.
        submit("00", "who am I");
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it polled. Each poll takes one
        // intent off the queue.
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
