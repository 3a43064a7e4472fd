/*
 * Holds the service object that a bound BackgroundJobService hands back, typed as TService, and a
 * bound flag that onServiceConnected sets and onServiceDisconnected clears.
 */
package za.co.minotia.ugc;

import android.content.ComponentName;
import android.os.IBinder;

public class ServiceConnection<TService> implements android.content.ServiceConnection {

    private TService service;
    private boolean isBound;

    @Override
    @SuppressWarnings("unchecked")
    public void onServiceConnected(ComponentName className, IBinder rawService) {

        BackgroundJobService.LocalBinder binder = (BackgroundJobService.LocalBinder) rawService;
        // The binder must be a BackgroundJobService.LocalBinder or the cast throws; the cast to
        // TService is unchecked. The reference is kept after a disconnect, so hasService can stay
        // true while isBound is false.
        service = (TService) binder.getService();
        setBound(true);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setBound(false);
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean isBound) {
        this.isBound = isBound;
    }

    public TService getService() {
        return service;
    }

    public boolean hasService() {
        return this.service != null;

    }

}
