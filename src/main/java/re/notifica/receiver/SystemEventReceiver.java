package re.notifica.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import re.notifica.Notificare;
import re.notifica.util.Log;

import unnamed.TimeZoneUpdateCallback;

/**
 * Receives system events that change the registered device: a time zone change sends the new
 * offset to the API.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    private static final String TAG = SystemEventReceiver.class.getSimpleName();

    public static String getTag() {
        return SystemEventReceiver.TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored; only a time zone change updates the device.
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            Log.d(TAG, "time zone changed");
            // The update goes through the shared SDK instance, and its outcome is reported to
            // TimeZoneUpdateCallback.
            Notificare.shared().updateTimeZone(new TimeZoneUpdateCallback(this));
        }
    }
}
