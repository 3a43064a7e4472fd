package za.co.minotia;

import android.provider.Settings;

/**
 * The app as Robolectric hosts it in every test (it takes a Test-named Application in the manifest
 * application's package): the device has an ANDROID_ID before the app starts, as a phone has one
 * (Robolectric leaves it null), and each test is a new phone, so the tests don't share one device at
 * the stand-in backend, which outlives them.
 */
public class TestElectionsApp extends ElectionsApp {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new java.util.Random().nextLong()));
        super.onCreate();
    }
}
