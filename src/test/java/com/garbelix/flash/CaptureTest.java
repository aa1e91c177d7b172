/*
 * Drives screen capture from start to finish. A More-page entry starts a capture service, and a
 * fast swing in magnetic-field readings makes it open a translucent capture screen. A drag resizes
 * the capture frame, and the confirm button writes one PNG of exactly that frame's size into
 * /sdcard/GameZone. The cancel intent is taken from the service's notification and started at the
 * end, to check that it stops the service and writes nothing. The folder is listed before and
 * after each step, so only files this run adds are counted.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.flash.ui.CaptureActivity;
import com.garbelix.flash.ui.capture.CaptureService;
import com.garbelix.flash.ui.gamezone.MorePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * File.list returns null while the folder does not exist yet. That case becomes an empty set,
     * so the before-and-after difference below still works on a first run.
     */
    private static Set<String> screens() {
        String[] names = new File("/sdcard/GameZone").list((dir, name) -> name.startsWith("Screen"));
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with no meta
     * keys, and sends it straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void shakeOpensCaptureWhoseSaveWritesTheChosenFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensor is registered before the More page and the service are created, so the sensor
        // manager already reports it when the service looks for a sensor.
        shadowOf(sensors).addSensor(magnetic);
        MorePage more = Host.more();
        // Cleared so that getNextStartedService below returns the intent from the tap and not one
        // queued while the page was opening.
        shadowOf(app).clearStartedServices();

        Host.tap(Host.moreEntry(more, 6)); // the list's capture entry
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CaptureService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(CaptureService.class, start).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent of notification 1 is unwrapped to the Intent it would send. That
        // intent is kept for the cancel step at the end.
        Intent cancel = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(app.getString(R.string.ACTION_CANCEL_SERVICE), cancel.getAction());

        // Between the two readings the axes change by 75, 70 and -75 units.
        float[][] readings = {{20, -10, 40}, {95, 60, -35}}; // a fast swing of the field
        for (float[] values : readings) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetic).setValues(values).setTimestamp(System.nanoTime()).build(), magnetic);
            // This is a real sleep, so the System.nanoTime timestamps of the two events are about
            // 150 ms apart, as on a device.
            Thread.sleep(150);
        }
        Intent shaken = Host.nextStarted();
        assertEquals(CaptureActivity.class.getName(), shaken.getComponent().getClassName());
        CaptureActivity capture = (CaptureActivity) Host.start(shaken);
        // Reads the windowIsTranslucent attribute from the screen's theme, defaulting to false
        // when it is absent.
        TypedArray theme = capture.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false)); // the screen behind shows under the frame
        View frame = capture.findViewById(R.id.editview);
        Host.draw(capture); // the display draws the editor once
        touch(frame, MotionEvent.ACTION_DOWN, 100, 100); // drag the frame's top left corner from 100,100
        touch(frame, MotionEvent.ACTION_UP, 40, 60); // to 40,60; the frame ends at 300,300
        // Taken just before the save, so files already in the folder are left out of the count.
        Set<String> before = screens();

        capture.findViewById(R.id.yes).performClick();

        Set<String> saved = screens();
        saved.removeAll(before);
        // Exactly one new file means a single confirm wrote a single picture.
        assertEquals(1, saved.size());
        File file = new File("/sdcard/GameZone/" + saved.iterator().next());
        Bitmap png;
        try (FileInputStream in = new FileInputStream(file)) {
            png = BitmapFactory.decodeStream(in);
        }
        // Deleted before the size asserts, so a failing check does not leave the file behind for
        // the next run.
        file.delete();
        // The frame spans from 40,60 to 300,300, so it is 300 - 40 = 260 wide and 300 - 60 = 240
        // high.
        assertEquals(260, png.getWidth());
        assertEquals(240, png.getHeight());
        assertTrue(capture.isFinishing());

        // tapping the notification stops the capture service and closes without a picture
        CaptureActivity stop = (CaptureActivity) Host.start(cancel);
        // Starting the cancel intent must have stopped the capture service. It is the next stopped
        // service in the application's queue.
        assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.capture_stop_service), ShadowToast.getTextOfLatestToast());
        assertTrue(stop.isFinishing());
        // The saved file was deleted above, so matching the earlier listing shows that the cancel
        // wrote no picture.
        assertEquals(before, screens());
    }
}
