/*
 * Dispatches each broadcast by its action to a hook method: ready, push registration and messages,
 * taps on shown notifications and their actions, location updates, and geofence and beacon
 * transitions. Most hooks' defaults forward the event to the shared Notificare instance with a
 * callback object built around this receiver, so a subclass can change one behaviour by overriding
 * one hook. A received push is fetched, logged, added to the inbox and shown. Tapping it comes
 * back here as ACTION_NOTIFICATION_OPENED and opens NotificationActivity, and tapping one of its
 * actions comes back as ACTION_NOTIFICATION_ACTION.
 */
package re.notifica.push.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.beacon.BeaconClient;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.ui.NotificationAction;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

import unnamed.ActionResultCallback;
import unnamed.BeaconEnterCallback;
import unnamed.BeaconExitCallback;
import unnamed.LocationUpdateCallback;
import unnamed.RegionEnterCallback;
import unnamed.RegionExitCallback;
import unnamed.RegistrationCallback;
import unnamed.UnregistrationCallback;

/**
 * Receives the SDK's broadcasts and the push messages, and hands each to a method an app's receiver
 * may override; the defaults let the SDK do the work.
 */
public class DefaultIntentReceiver extends BroadcastReceiver {

    private static final String TAG = DefaultIntentReceiver.class.getSimpleName();

    public static final String ACTION_READY = "re.notifica.intent.action.Ready";
    public static final String ACTION_REGISTRATION_FINISHED = "re.notifica.intent.action.RegistrationFinished";
    public static final String ACTION_NOTIFICATION_OPENED = "re.notifica.intent.action.NotificationOpened";
    public static final String ACTION_NOTIFICATION_ACTION = "re.notifica.intent.action.NotificationAction";
    public static final String ACTION_CUSTOM_ACTION = "re.notifica.intent.action.CustomAction";
    public static final String ACTION_LOCATION_UPDATE = "re.notifica.intent.action.LocationUpdate";
    public static final String ACTION_GEOFENCE_TRANSITION = "re.notifica.intent.action.GeofenceTransition";
    public static final String ACTION_BEACON_TRANSITION = "re.notifica.intent.action.BeaconTransition";
    public static final String ACTION_BEACONS_RANGED = "re.notifica.intent.action.BeaconsRanged";
    /**
     * Intent actions of the push service: RECEIVE carries a message, and REGISTRATION means an
     * unregistration only when it has the unregistered extra.
     */
    public static final String ACTION_PUSH_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_PUSH_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    public static final String EXTRA_DEVICE_ID = "re.notifica.intent.extra.DeviceId";
    public static final String EXTRA_NOTIFICATION = "re.notifica.intent.extra.Notification";
    public static final String EXTRA_ACTION = "re.notifica.intent.extra.Action";
    public static final String EXTRA_BEACON = "re.notifica.intent.extra.Beacon";
    public static final String EXTRA_BEACON_TRANSITION = "re.notifica.intent.extra.BeaconTransition";
    /** Keys of a push message's data: the notification's id and type. */
    public static final String PUSH_KEY_ID = "id";
    public static final String PUSH_KEY_TYPE = "type";

    private static final String CHANNEL_ID = "re.notifica.channel.Default";

    public static String getTag() {
        return DefaultIntentReceiver.TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "received " + action);
        // Extras default to an empty bundle, so the push and opened branches can read keys without
        // a null check.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_READY.equals(action)) {
            onReady();
        } else if (ACTION_REGISTRATION_FINISHED.equals(action)) {
            onRegistrationFinished(intent.getStringExtra(EXTRA_DEVICE_ID));
        } else if (ACTION_PUSH_REGISTRATION.equals(action) && intent.hasExtra("unregistered")) {
            onUnregistrationFinished();
        } else if (ACTION_PUSH_RECEIVE.equals(action)) {
            // Type and id come from the push data; either is null when the message lacks that key.
            onNotificationReceived(extras.getString(PUSH_KEY_TYPE), extras.getString(PUSH_KEY_ID), extras);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(extras.getString(PUSH_KEY_TYPE), extras.getString(PUSH_KEY_ID), extras);
        } else if (ACTION_NOTIFICATION_ACTION.equals(action)) {
            onActionReceived((NotificareNotification) intent.getParcelableExtra(EXTRA_NOTIFICATION), (NotificareAction) intent.getParcelableExtra(EXTRA_ACTION));
        } else if (ACTION_CUSTOM_ACTION.equals(action)) {
            onCustomActionReceived(intent.getData());
        } else if (ACTION_LOCATION_UPDATE.equals(action)) {
            // A location update without a location extra is dropped.
            Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
            if (location != null) {
                onLocationUpdateReceived(location);
            }
        } else if (ACTION_GEOFENCE_TRANSITION.equals(action)) {
            // On an error the triggering geofences are not read and no hook runs.
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event.hasError()) {
                Log.e(TAG, "geofence error " + event.getErrorCode());
                return;
            }
            // Each triggering geofence gets its own call, named by the request id it was
            // registered with. Transitions other than enter and exit, such as dwell, call no hook.
            for (Geofence geofence : event.getTriggeringGeofences()) {
                if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onRegionEntered(geofence.getRequestId());
                } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onRegionExited(geofence.getRequestId());
                }
            }
        } else if (ACTION_BEACON_TRANSITION.equals(action)) {
            NotificareBeacon beacon = intent.getParcelableExtra(EXTRA_BEACON);
            // A missing transition extra reads as -1, which is not an enter, so it is handled as
            // an exit.
            if (intent.getIntExtra(EXTRA_BEACON_TRANSITION, -1) == BeaconClient.TRANSITION_ENTER) {
                onBeaconEntered(beacon);
            } else {
                onBeaconExited(beacon);
            }
        }
    }

    /**
     * The SDK is ready; the default does nothing.
     */
    public void onReady() {
    }

    /**
     * Push registration finished; the default registers the device with the API.
     */
    public void onRegistrationFinished(String deviceId) {
        Notificare.shared().registerDevice(deviceId, new RegistrationCallback(this));
    }

    /**
     * The push service dropped this app's registration; the default removes the device.
     */
    public void onUnregistrationFinished() {
        Notificare.shared().unregisterDevice(new UnregistrationCallback(this));
    }

    /**
     * A push message arrived: the default fetches the notification, logs it as received, puts it
     * into the inbox and shows it in the status bar, tagged with its id.
     */
    public void onNotificationReceived(String type, final String notificationId, final Bundle extras) {
        // The event is logged and the item goes into the inbox only after the fetch succeeds; on
        // failure nothing is logged, stored or shown.
        Notificare.shared().fetchNotification(notificationId, new NotificareCallback<NotificareNotification>() {
            public void onSuccess(NotificareNotification notification) {
                Notificare.shared().getEventLogger().logReceiveNotification(notificationId);
                Notificare.shared().getInboxManager().addItem(new NotificareInboxItem(notification, false));
                showNotification(notification, extras);
            }

            public void onError(NotificareError error) {
                Log.e(TAG, "could not fetch notification " + notificationId, error);
            }
        });
    }

    /**
     * Builds and posts the status bar notification. The tap intent carries the push extras plus
     * the notification, and each action gets its own intent. Request codes start from the hash of
     * the notification id: a hash h gives h for the tap and h + 1, h + 2 for the first two
     * actions. Posting with the notification id as tag and the fixed Notificare.NOTIFICATION_ID
     * replaces an earlier notification with the same id instead of adding another.
     */
    private void showNotification(NotificareNotification notification, Bundle extras) {
        Notificare notificare = Notificare.shared();
        Context context = notificare.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // On Android 8 and later a builder needs a channel, so the channel is created first;
        // creating a channel that already exists is allowed, so this runs for every notification
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notificare.getApplicationName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int requestCode = notification.getNotificationId().hashCode();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).putExtras(extras).putExtra(EXTRA_NOTIFICATION, notification);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notificare.getApplicationName())
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .setContentIntent(notificare.createReceiverPendingIntent(opened, requestCode));
        for (int i = 0; i < notification.getActions().size(); i++) {
            NotificareAction action = notification.getActions().get(i);
            Intent actionIntent = new Intent(ACTION_NOTIFICATION_ACTION).putExtra(EXTRA_NOTIFICATION, notification).putExtra(EXTRA_ACTION, action);
            builder.addAction(0, action.getLabel(), notificare.createReceiverPendingIntent(actionIntent, requestCode + i + 1));
        }
        manager.notify(notification.getNotificationId(), Notificare.NOTIFICATION_ID, builder.build());
    }

    /**
     * The status bar notification was tapped: the default shows it in NotificationActivity.
     */
    public void onNotificationOpened(String type, String notificationId, Bundle extras) {
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        Intent intent = new Intent(Notificare.shared().getApplicationContext(), NotificationActivity.class)
                .putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notificare.shared().getApplicationContext().startActivity(intent);
    }

    /**
     * An action of the status bar notification was tapped: the default performs it here, or in
     * NotificationActivity when it needs the screen (a reply typed or photographed, or a Custom
     * action, which broadcasts from an Activity).
     */
    public void onActionReceived(NotificareNotification notification, NotificareAction action) {
        // These actions go through onNotificationOpened with the notification and action as
        // extras, so an override of that hook affects them too.
        if (action.getCamera() || action.getKeyboard() || NotificareAction.ACTION_TYPE_CUSTOM.equals(action.getType())) {
            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_NOTIFICATION, notification);
            extras.putParcelable(EXTRA_ACTION, action);
            onNotificationOpened(notification.getType(), notification.getNotificationId(), extras);
            return;
        }
        try {
            // The action type is a class name: the handler class is loaded by reflection and built
            // with a null Activity. A type with no such class or constructor, or a failing
            // handler, is only logged.
            NotificationAction handler = (NotificationAction) Class.forName(action.getType())
                    .getConstructor(android.app.Activity.class, NotificareNotification.class, NotificareAction.class)
                    .newInstance(null, notification, action);
            // The callback object gets this receiver and the notification id.
            handler.handleAction(new ActionResultCallback(this, notification.getNotificationId()));
        } catch (Exception e) {
            Log.e(TAG, "could not perform action " + action.getType(), e);
        }
    }

    /**
     * A Custom action's target, broadcast to this receiver; the default only logs it.
     */
    public void onCustomActionReceived(Uri target) {
        Log.i(TAG, "custom action " + target);
    }

    /**
     * A new position: the default sends it to the API, which then brings the nearest regions.
     */
    public void onLocationUpdateReceived(Location location) {
        // The callback object keeps the location along with this receiver.
        Notificare.shared().updateLocation(location, new LocationUpdateCallback(this, location));
    }

    /**
     * The region id is the geofence request id passed from onReceive.
     */
    public void onRegionEntered(String regionId) {
        Notificare.shared().triggerRegionEnter(regionId, new RegionEnterCallback(this));
    }

    public void onRegionExited(String regionId) {
        Notificare.shared().triggerRegionExit(regionId, new RegionExitCallback(this));
    }

    /**
     * beacon is null when the broadcast lacked the extra, and it is passed on as it is.
     */
    public void onBeaconEntered(NotificareBeacon beacon) {
        Notificare.shared().triggerBeaconEnter(beacon, new BeaconEnterCallback(this));
    }

    public void onBeaconExited(NotificareBeacon beacon) {
        Notificare.shared().triggerBeaconExit(beacon, new BeaconExitCallback(this));
    }
}
