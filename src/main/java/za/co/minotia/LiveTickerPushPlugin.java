package za.co.minotia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.push.PushPluginManager;

/**
 * Shows a push of type "LIVETICKER" (title, text, and the ticker result as JSON under
 * "bundle_liveticker"); its tap opens MainActivity with that extra, which goes to the local live
 * results, through onNewIntent when MainActivity already runs.
 */
public class LiveTickerPushPlugin extends PushPluginManager.SimplePushPlugin {
	public static final String KEY_LIVETICKER = "bundle_liveticker";

	public LiveTickerPushPlugin() {
		super("LIVETICKER");
	}

	@Override
	public void onMessage(Bundle message, Context context) {
		showNotification(context, null, message.getString(KEY_TITLE), message.getString(KEY_MESSAGE), message);
	}

	@Override
	public void onNotificationClick(Bundle message, Context context) {
		context.startActivity(new Intent(context, MainActivity.class)
				.putExtra(KEY_LIVETICKER, message.getString(KEY_LIVETICKER))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
