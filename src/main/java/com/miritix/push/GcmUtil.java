package com.miritix.push;

import android.content.Context;
import android.provider.Settings;

import com.miritix.app.App;

import java.util.UUID;

public class GcmUtil {

	/** The device's ANDROID_ID, or else an id made once and kept in the preferences. */
	public static synchronized String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.isEmpty())
			return id;
		id = App.prefs().get("push.deviceId", (String) null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			App.prefs().set("push.deviceId", id);
		}
		return id;
	}
}
