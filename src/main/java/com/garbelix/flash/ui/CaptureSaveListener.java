/*
 * Click listener that captures the window of the activity below the capture screen on the
 * ActivityStack. It writes the whole frame as a PNG to a fixed file, then hands the region chosen
 * in the edit view to CaptureActivity.saveCroppedBitmap. The capture screen closes only when that
 * save reports success.
 */
package com.garbelix.flash.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class CaptureSaveListener implements View.OnClickListener {

    final CaptureActivity activity;

    CaptureSaveListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity previous = ((ActivityStack) AppEngine.getInstance().getComponent((byte) 10)).getPrevious();
        // With no previous activity there is nothing to capture, and nothing is written.
        if (previous == null)
            return;
        Logger.debug("CaptureActivity", "activity.activityId() = " + previous.getPageType());
        View decorView = previous.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns the rendered
        // view as a bitmap.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        try {
            FileOutputStream out = new FileOutputStream(new File("/sdcard/GameZone/test0605.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // getRect takes the bitmap size and returns left, top, right and bottom; width and
            // height are differences, e.g. 10, 20, 110, 220 gives a 100 by 200 crop starting at
            // 10, 20.
            float bounds[] = activity.editView.getRect(bitmap.getWidth(), bitmap.getHeight());
            if (activity.saveCroppedBitmap(bitmap, (int) bounds[0], 
                (int) bounds[1], (int) (bounds[2] - bounds[0]), (int) (bounds[3] - bounds[1])))
                activity.finish();
            return;
        } catch (IOException e) {
            // If the file cannot be opened or written, the crop is not attempted and the activity stays open.
            e.printStackTrace();
        }
    }
}
