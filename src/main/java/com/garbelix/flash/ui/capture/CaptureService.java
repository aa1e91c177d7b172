/*
 * Service that keeps shake-to-capture running in the background. While it exists, a
 * ShakeSensorListener receives magnetic-field readings at the fastest sensor rate, and a
 * notification with id 1 stays in the status bar. onCreate registers the listener and posts the
 * notification; onDestroy unregisters the same listener and cancels the notification with the same
 * id, so these two steps must stay paired. Tapping the notification opens CaptureActivity with the
 * cancel-service action. onBind returns null, so the service cannot be bound.
 */
package com.garbelix.flash.ui.capture;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.garbelix.flash.R;
import com.garbelix.flash.ui.CaptureActivity;

public class CaptureService extends Service {
	
	private SensorEventListener shakeListener;
	
	public CaptureService(){
		super();
		// The listener is created once and kept in a field, so onDestroy can unregister the same
		// instance that onCreate registered.
		shakeListener = new ShakeSensorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("CaptureService", "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("CaptureService", "onCreate");
		super.onCreate();
		
		SensorManager sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorMgr.registerListener(shakeListener,
				sensor, 
				SensorManager.SENSOR_DELAY_FASTEST);
		
		NotificationManager notificationMgr = (NotificationManager) 
		getSystemService(Context.NOTIFICATION_SERVICE);// 取得通告管理器
		String tickerText = getString(R.string.capture_start_service);// 状态条中的提示信息
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, tickerText, when);

		// 通告的标题与描述
		Context context = getApplicationContext(); 
		String contentTitle = "晃动截图启用中"; 
		String contentText = "点击取消后台晃动截图"; 
		Intent notificationIntent = new Intent(this, CaptureActivity.class);
		notificationIntent.setAction(getString(R.string.ACTION_CANCEL_SERVICE));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// Because the user cannot clear the notification, it disappears only when onDestroy
		// cancels id 1.
		notification.flags=Notification.FLAG_NO_CLEAR;//通知栏消息不可清除
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		// 唯一的通告id
		notificationMgr.notify(1, notification);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("CaptureService", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("CaptureService", "onDestroy");
		super.onDestroy();
		
		SensorManager sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); 
		sensorMgr.unregisterListener(shakeListener, sensor);
		
		NotificationManager notificationMgr = (NotificationManager) 
		getSystemService(Context.NOTIFICATION_SERVICE);// 取得通告管理器
		notificationMgr.cancel(1);
	}
}
