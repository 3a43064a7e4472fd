package com.miritix.push;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miritix.app.App;

/**
 * Takes GCM messages (handed on by Receiver) to the PushPluginManager service, and notification
 * taps (the intents that PushPluginManager.showMessage builds) back to its plugins.
 */
public class PushGcmIntentService extends IntentService {

	public PushGcmIntentService() {
		super("PushGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		try {
			if (extras == null || extras.isEmpty())
				return;
			if (PushPluginManager.isNotificationIntent(extras)) {
				PushPluginManager.dispatchNotificationClick(extras, this);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.getInstance(this).getMessageType(intent))) {
				PushPluginManager mgr = App.instance().service(PushPluginManager.class);
				if (mgr != null)
					mgr.onMessage(extras, this);
			}
		} finally {
			if (intent != null)
				WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/** The GCM receiver: hands each message to the service, keeping the device awake meanwhile. */
	public static class Receiver extends WakefulBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			startWakefulService(context, intent.setComponent(new ComponentName(context, PushGcmIntentService.class)));
			setResultCode(Activity.RESULT_OK);
		}
	}
}
