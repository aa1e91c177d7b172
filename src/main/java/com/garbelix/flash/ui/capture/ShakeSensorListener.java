/*
 * Detects shakes from magnetic-field readings and opens CaptureActivity. A reading is evaluated
 * only when more than 100 ms have passed since the last evaluated one. The summed absolute change
 * of x, y and z since that reading is divided by the elapsed milliseconds and scaled to units per
 * second, and a result above 300 starts the activity.
 */
package com.garbelix.flash.ui.capture;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.garbelix.flash.ui.CaptureActivity;

final class ShakeSensorListener implements SensorEventListener {
	final CaptureService service;
	private long lastTime;
	// 上次检测时的传感器读数
	private float lastX;
	private float lastY;
	private float lastZ;
	private static final float SPEED_THRESHOLD = 300f; 
	private static final int UPDATE_INTERVAL_TIME = 100;// 两次检测的时间间隔
	
	ShakeSensorListener(CaptureService service) {
		this.service = service;
		this.lastTime = 0;
		this.lastX = 0f;
		this.lastY = 0f;
		this.lastZ = 0f;
    }
	
	// 当传感器精度改变时回调该方法，一般无需处理
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			// 现在检测时间
			long currentTime = System.currentTimeMillis();
			//两次检测的时间间隔
			long timeInterval = currentTime - lastTime;
			if (timeInterval > UPDATE_INTERVAL_TIME) {
				lastTime = currentTime;
				float speed = 0;
				float shake = 0;
				
				// When all three stored values are zero, the reading is treated as the first one
				// and only seeds the stored values.
				if (lastX == 0 && lastY == 0 && lastZ == 0) {
					speed = 0;
					shake = 0;
				} else {
					shake =  Math.abs(x - lastX)
									+ Math.abs(y - lastY)
									+ Math.abs(z - lastZ);
					// Example: a total change of 40 over 120 ms gives 40 / 120 * 1000 ≈ 333, which
					// is above the threshold.
					speed = shake / timeInterval * 1000 ;
				}
				if (speed > SPEED_THRESHOLD) {
					Log.d("CaptureService", "shake = " + shake);
					Log.d("CaptureService", "speed = " + speed);
					Intent intent = new Intent(service, CaptureActivity.class);
					// NEW_TASK is required to start an activity from a service context. SINGLE_TOP
					// reuses CaptureActivity when it is already on top instead of adding a copy
					// for each shake.
					intent.addFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP 
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
				//赋给Last，下次检测使用
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	}
}
