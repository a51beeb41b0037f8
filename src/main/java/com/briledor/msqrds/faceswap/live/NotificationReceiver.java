/*
 * Turns each broadcast it receives, such as the daily alarm the welcome activity schedules, into a
 * notification carrying one randomly picked message. Tapping the notification opens the welcome
 * activity. The notification cancels itself on tap and plays the default notification sound.
 */
package com.briledor.msqrds.faceswap.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Eleven entries. randomMessageIndex draws from 0 to length minus 1, so entries can be added
	 * or removed with no other change.
	 */
	public final String[] messages={"Share with your love ones new mesmerising love emoji",
	                                "Enjoy this season of love by getting free bunch of cutest romantic stickers",
	                                "Give your chat more romance ",
	                                "Let's share these beautiful love stickers",
	                                "Make your chat more loving by sending these emoji, Let's start now",
	                                "Do romance on social chat with love stickers, It's so easy now",
	                                "Bored with the traditional emoticons now it's time to get the new trendy emoticons",
	                                "Time for Most exciting and cutest love Stickers for your chat",
	                                "Make chat a heart felting and melodies experience by sharing these Romantic stickers, and have a great time",
	                                "Get here the Latest collection of Love Emoticons ever",
	                                "Share New Love Stickers - Valentine Week over social media",
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		showNotification(context);
	}

	private void showNotification(Context context){
		Intent i = new Intent(context, InstaFaceWelcomeActivity.class);
		// Request code 0 with flags 0 matches the same PendingIntent on every alarm.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The message fills both the collapsed text and the expanded big-text style, so long
		// entries are readable when expanded.
		String message=messages[randomMessageIndex()];
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(defaultSoundUri)
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		Notification n=notification.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 replaces any earlier reminder still on screen, so at most one is visible
		// at a time.
		notificationManager.notify(0,n);
	}

	private int randomMessageIndex(){
		Random random=new Random();
		// Returns any index of messages. A new Random is created on each call.
		return random.nextInt(messages.length);
	}
}
