/*
 * Lets the user crop and save a region of an image, or stops the capture service and closes at
 * once when launched with the cancel-service action. initViews picks one of the two paths from the
 * intent action. The edit path builds a fullscreen layout whose move and yes/no buttons hand this
 * activity to listener objects, which can call hideControls, showControls and saveCroppedBitmap.
 * saveCroppedBitmap writes the crop as a PNG and reports success as a boolean.
 */
package com.garbelix.flash.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.capture.CaptureService;
import com.garbelix.flash.ui.capture.DIYViewer;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureActivity extends BaseActivity{
	LinearLayout moveLayout;
	TextView moveUpView;
	TextView moveDownView;
	LinearLayout confirmLayout;
	TextView yesView;
	TextView noView;
	DIYViewer editView;
	
	@Override
	public final void initViews() {
		String action = getIntent().getAction();
		Log.d("CaptureActivity", "action="+action);
		// The action match ignores case. On this path no layout is inflated, so the view fields
		// stay null and hideControls or showControls must not be called.
		if(getString(R.string.ACTION_CANCEL_SERVICE).equalsIgnoreCase(action)){
			stopService(new Intent(this, CaptureService.class));
			Toast.makeText(getApplicationContext(), R.string.capture_stop_service,
					Toast.LENGTH_LONG).show();
			finish();
		}else{
			// requestWindowFeature must run before setContentView, which is why the window is set
			// up first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.capture_edit);
			
			editView = (DIYViewer)findViewById(R.id.editview);
			
			//初始化图片调整界面
			moveLayout = (LinearLayout)findViewById(R.id.dialog_move);
			moveUpView = (TextView)findViewById(R.id.dialog_move_up);
			moveDownView = (TextView)findViewById(R.id.dialog_move_down);
			moveUpView.setOnClickListener(new CaptureScrollDownListener(this));
			moveDownView.setOnClickListener(new CaptureScrollUpListener(this));
			
			//初始化确定界面
			confirmLayout = (LinearLayout)findViewById(R.id.dialog_confirm);
			yesView = (TextView)findViewById(R.id.yes);
			noView = (TextView)findViewById(R.id.no);
			yesView.setClickable(true);
			yesView.setOnClickListener(new CaptureSaveListener(this));
			noView.setOnClickListener(new CaptureNoDialogListener(this));
		}
	}

	@Override
	public final byte getPageType() {
		return 12;
	}

	/**
	 * Requires the edit path of initViews to have run, since both layouts are looked up there.
	 */
	public final void hideControls() {
		confirmLayout.setVisibility(View.GONE);
		moveLayout.setVisibility(View.GONE);
	}

	public final void showControls() {
		confirmLayout.setVisibility(View.VISIBLE);
		moveLayout.setVisibility(View.VISIBLE);
	}

	final boolean saveCroppedBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		boolean saved = true;
		Log.d("CaptureActivity", "saveFileToSdcard, x = " + x + ";y = " + y
				+ ";width = " + w + ";height = " + h);
		Log.d("CaptureActivity", "saveFileToSdcard, width = " + bitmap.getWidth()
				+ ";height = " + bitmap.getHeight());
		// Only a zero width or height is rejected here: with w = 0 the method shows the toast and
		// returns false without writing. createBitmap sits outside the try, so a negative size or
		// a region past the bitmap's edges throws to the caller instead of returning false.
		if (w != 0 && h != 0) {
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
			try {
				FileOutputStream out = null;
				String path;
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss");
				String time = dateFormat.format(new Date(System
						.currentTimeMillis()));
				// The name carries the time to the second, so two saves within one second share a
				// path and the later write replaces the earlier file.
				path = "/sdcard/GameZone/Screen" + time + ".png";

				out = new FileOutputStream(path);
				cropped.compress(Bitmap.CompressFormat.PNG, 100,
						out);
				out.close();
				Toast.makeText(CaptureActivity.this, "图片已经保存到" + path, Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				// Any failure while opening, compressing or closing the stream lands here and
				// turns the result to false.
				saved = false;
				Toast.makeText(CaptureActivity.this, "图片保存出错", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		} else {
			saved = false;
			Toast.makeText(CaptureActivity.this, "裁剪框大小不对，请重新选择裁剪框",
					Toast.LENGTH_LONG).show();
		}
		return saved;
	}
}
