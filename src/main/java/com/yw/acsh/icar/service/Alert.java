/*
 * Puts the service in the foreground on every start, under a low-importance notification that says
 * the alarm is running. Because onStartCommand returns START_STICKY, the system restarts the
 * service after killing it.
 */
package com.yw.acsh.icar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yw.acsh.icar.R;

/** The alarm service: once started it runs in the foreground with its notification. */
public class Alert extends Service {

	private static final String	CHANNEL	= "alert";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A notification can only be posted on a channel that exists, so the channel is created on
		// every start, before the notification that names it.
		NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.alertChannel), NotificationManager.IMPORTANCE_LOW);
		getSystemService(NotificationManager.class).createNotificationChannel(channel);
		Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.mipmap.pic_logo).setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.alertRunning)).build();
		startForeground(1, notification);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service can only be started.
		return null;
	}
}
