package com.zendaren.cndradar;

import android.os.Bundle;

import re.notifica.Notificare;
import re.notifica.push.gcm.DefaultIntentReceiver;

import unnamed.RegistrationCallback;

/**
 * Receives Notificare push lifecycle callbacks; each override either forwards to the SDK or
 * reports events back to it.
 */
public class AppReceiver extends DefaultIntentReceiver {

	/**
	 * This method is called when the application is ready to make calls into
	 * the Notificare SDK. Call <code>Notificare.shared().enableNotifications();</code>
	 * to let the SDK know that remote notifications should be registered.
	 */
	@Override
	public void onReady() {
		// Notify the SDK the application is ready to receive dispatched push notifications.
		Notificare.shared().enableNotifications();
	}

	/**
	 * This method is called when a notification has been received.
	 * The super method is called so the SDK handles the notification as well.
	 */
	@Override
	public void onNotificationReceived(String sType, String notificationId,
			Bundle bundle) {
		// Let the SDK handle the notification
		super.onNotificationReceived(sType, notificationId, bundle);
	}

	/**
	 * Called when push registration has finished; registers the device token with Notificare.
	 */
	@Override
	public void onRegistrationFinished(String token) {
		// The registration result goes to RegistrationCallback, which is handed this receiver;
		// nothing here waits for it.
		Notificare.shared().registerDevice(token, new RegistrationCallback(this));
	}
	
	/**
	 * This method is called when a notification is opened.
	 */
	@Override
	public void onNotificationOpened(String sType, String notificationId, Bundle bundle) {
		// Log the message opening in the Notificare server.
		Notificare.shared().getEventLogger().logOpenNotification(notificationId);
        // Both an open and an influenced-open event are logged for every opened notification, so
        // opening one notification records two events.
        Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
	}
}
