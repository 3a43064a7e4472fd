package com.miritix.push;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miritix.ThreadPoolManager;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.ui.R;

import java.util.ArrayList;
import java.util.List;

import tfr.PushService;
import tfr.PushSyncParam;
import tfr.PushUser;

/**
 * Registers this device and its push topics with the push backend (tfr.PushService at the CMS
 * service address). The registration id comes from GCM; the topics from the registered
 * PushSubscriptionPlugin service (the configured push settings).
 */
public class PushManager {

	public interface PushSubscriptionPlugin {
		List<String> getSubscriptions();
	}

	private static volatile String pushToken;

	/** The GCM registration id of the last sync, or null before one has registered. */
	public static String getPushToken() {
		return pushToken;
	}

	/**
	 * In the background: registers with GCM, then sends the device's user record, its topics as
	 * they are now, and asks the backend to sync them. Syncs run one at a time; failures are logged.
	 */
	public static void sync() {
		final Context ctx = App.instance();
		ThreadPoolManager.exec(new Runnable() {
			@Override
			public void run() {
				synchronized (PushManager.class) {
					try {
						String token = GoogleCloudMessaging.getInstance(ctx).register(ctx.getString(R.string.gcm_sender_id));
						pushToken = token;
						String appId = App.packageName(), deviceId = GcmUtil.getDeviceId(ctx);
						PushSubscriptionPlugin topics = App.instance().service(PushSubscriptionPlugin.class);
						PushService svc = Cms.instance().svc("", PushService.class);
						svc.UpdateUser(appId, deviceId, new PushUser(deviceId, token, "android", App.versionName()));
						svc.UpdateSubscriptions(appId, deviceId, topics == null ? new ArrayList<String>() : new ArrayList<String>(topics.getSubscriptions()));
						svc.Sync(new PushSyncParam(appId, deviceId));
					} catch (Throwable t) {
						App.log().error(PushManager.class, t, "push sync failed");
					}
				}
			}
		});
	}
}
