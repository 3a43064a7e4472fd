/*
 * Routes push messages to registered plugins and builds the Android notifications they show.
 * onMessage and onNotificationClick hand the message Bundle to every plugin whose canHandle
 * accepts it, in registration order. showMessage wraps the message in an Intent aimed back at
 * PushGcmIntentService and marks it as a notification. A tap can then be recognised with
 * isNotificationIntent and routed through dispatchNotificationClick to the same plugins.
 */
package com.miritix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.R;
import com.miritix.ui.articles.CollectionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

public class PushPluginManager {
	/**
	 * Base plugin that matches messages by their "type" entry, ignoring case. Its callbacks do
	 * nothing, and showNotification uses its type as the notification tag.
	 */
	public static class SimplePushPlugin implements PushPlugin {
		public static final String KEY_TITLE = "title";
		public static final String KEY_TIMESTAMP = "timestamp";
		public static final String KEY_MESSAGE = "text";
		public static final String ANALYTICS_CAT = "pushnotifications";
		private final String type;

		public String getType() {
			return type;
		}

		public SimplePushPlugin(String type) {
			this.type = type;
		}

		@Override
		public boolean canHandle(Bundle message) {
			// A message without a "type" entry yields null, which equalsIgnoreCase treats as no
			// match.
			return type.equalsIgnoreCase(message.getString("type"));
		}

		@Override
		public void onMessage(Bundle message, Context context) {
		}

		public void showNotification(final Context context,
				final String id, final String title, final String text,
				final Bundle message) {

			showMessage(context, getType(), id, title, text, message);
		}

		@Override
		public void onNotificationClick(Bundle message, Context context) {
		}
	}

	public static final String SILENT_NOTIFICATION = "silent";
	public static final String CHANNEL_ID = "push";
	private static final String KEY_IS_NOTIFICATION = PushGcmIntentService.class
			.getName() + ".isNotification";
	private static final String KEY_MESSAGE_BUNDLE = PushGcmIntentService.class
			.getName() + ".msgBundle";

	List<PushPlugin> plugins = new ArrayList<PushPlugin>();

	public interface PushPlugin {
		public boolean canHandle(Bundle b);

		void onMessage(Bundle message, Context context);

		void onNotificationClick(Bundle message, Context context);

	}

	public List<PushPlugin> getPlugins() {
		return plugins;
	}

	public void onMessage(Bundle message, PushGcmIntentService pushGcmIntentService) {
		for (PushPlugin p : plugins) {
			App.log().debug(this, "processing plugin: %s - %s", p,
					p.canHandle(message));
			if (p.canHandle(message)) {
				p.onMessage(message, pushGcmIntentService);
			}
		}
	}

	public void addPlugin(PushPlugin p) {
		plugins.add(p);
	}

	public void onNotificationClick(Bundle message, Context context) {
		for (PushPlugin p : plugins) {
			if (p.canHandle(message))
				p.onNotificationClick(message, context);
		}
	}

	public static void dispatchNotificationClick(Bundle extras, Context context) {
		App.log().debug(PushPluginManager.class, "dispatchNotificationClick: %s", extras);
		// The original message is the nested bundle that showMessage attached. If it is missing,
		// b.getString throws, and the throw is caught and logged like any other failure.
		Bundle b = extras.getBundle(KEY_MESSAGE_BUNDLE);
		try {
			App.log().debug(PushPluginManager.class, "onNotificationClick: %s", b.getString("title"));
			PushPluginManager mgr = App.instance().service(
					PushPluginManager.class);
			if (mgr != null)
				mgr.onNotificationClick(b, context);
		} catch (Throwable t) {
			App.log().error(PushPluginManager.class, t);
		}
	}

	public static boolean isNotificationIntent(Bundle extras) {
		return extras != null
				&& extras.getBoolean(KEY_IS_NOTIFICATION, false);
	}

	public static void showMessage(Context context, String tag,
			String id, String title, String text, Bundle message) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, PushGcmIntentService.class);

		// The timestamp is written into the caller's Bundle before the Bundle is attached, so it
		// travels with the tap.
		message.putLong(SimplePushPlugin.KEY_TIMESTAMP,
				System.currentTimeMillis());

		intent.putExtra(KEY_MESSAGE_BUNDLE, message);
		intent.putExtra(KEY_IS_NOTIFICATION, true);
		int nid;
		// Without an id, the id comes from title and text, so a repeat of the same text replaces
		// its notification. With an id, the id alone decides it.
		if (StringUtils.isEmpty(id)) {
			nid = PushPluginManager.makeNotificationId(title, text);
			id = "" + nid;
		} else
			nid = PushPluginManager.makeNotificationId(id);

		// Android compares pending intents while ignoring extras. A distinct action per tag and id
		// therefore keeps each notification's intent separate. With a shared action,
		// FLAG_CANCEL_CURRENT would cancel the earlier notification's intent together with its
		// message.
		intent.setAction(tag + "#" + id);
		PendingIntent contentIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		NotificationCompat.Builder mBuilder = PushPluginManager
				.notificationBuilder(context, title, text, contentIntent);
		App.log().debug(PushPluginManager.class,
				"showing notification: " + title);
		Notification notification = mBuilder.build();
		mNotificationManager.notify(tag, nid, notification);
	}

	public static NotificationCompat.Builder notificationBuilder(
			Context context, String title, String text, PendingIntent contentIntent) {

		// From Android 8 on, a notification without an existing channel is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, CHANNEL_ID);
        // With sounds enabled, a custom URI is played unless it equals the silent marker, which
        // gives no sound at all. An empty custom URI falls back to the default sound. Vibration
        // adds the default pattern only when it is enabled.
        int defaults = 0;
        if (CollectionSettings.notificationSoundsEnabled()) {
            if (StringUtils.isNotEmpty(CollectionSettings.customNotificationSoundUri())) {
                if (!CollectionSettings.customNotificationSoundUri().equals(SILENT_NOTIFICATION))
                    mBuilder.setSound(Uri.parse(CollectionSettings.customNotificationSoundUri()));
            } else
                defaults |= Notification.DEFAULT_SOUND;
        }
        if (CollectionSettings.notificationVibrateEnabled())
            defaults |= Notification.DEFAULT_VIBRATE;

		mBuilder.setSmallIcon(getNotificationIcon())
				.setContentTitle(title)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(title)
								.bigText(text))
				.setContentText(text)
				.setColor(
						context.getResources().getColor(
								R.color.notificationAccentColor))
				.setAutoCancel(true).setContentIntent(contentIntent)
				.setDefaults(defaults);
		return mBuilder;
	}
	
	private static int getNotificationIcon() {
	    // From Lollipop on, the silhouette icon is used because the status bar draws small icons
	    // as white masks.
	    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	    return useWhiteIcon ? R.drawable.ic_launcher_silhouette : R.drawable.ic_launcher;
	}

	public static int makeNotificationId(String... parts) {
		// The Adler32 checksum of the joined parts is cast to int, so values above the int range
		// wrap to negative ids. Equal parts always give the same id, and different strings can
		// collide.
		Adler32 crc = new Adler32();
		crc.update(StringUtils.join(parts).getBytes());
		return (int) crc.getValue();
	}
}
