package re.notifica.ui;

import android.app.Activity;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;

/**
 * Wraps one action performed on a notification; NotificationContainerFragment builds subclasses by
 * reflection, so every subclass must keep a public constructor taking (Activity,
 * NotificareNotification, NotificareAction).
 */
public class NotificationAction {
	private NotificareAction action;
	private NotificareNotification notification;
	private Activity activity;

	/**
	 * Instantiates a new Notification action.
	 * 
	 * @param activity
	 *            the activity the action is being performed in
	 * @param notification
	 *            the Notification the action is being performed on
	 * @param action
	 *            the action
	 */
	public NotificationAction(Activity activity, NotificareNotification notification, NotificareAction action) {
		// Values are stored as given, with no null checks; the private setters keep the fields
		// fixed after construction.
		this.setActivity(activity);
		this.setNotification(notification);
		this.setAction(action);
	}

	/**
	 * Gets the activity as given in the constructor.
	 * 
	 * @return the activity the action is being performed in
	 */
	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * Sets the given Activity.
	 * 
	 * @param activity
	 *            new activity
	 */
	private void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Gets the Notification the action is being performed on, as given in the constructor.
	 * 
	 * @return the Notification the action is being performed on
	 */
	public NotificareNotification getNotification() {
		return this.notification;
	}

	/**
	 * Sets the given Notification.
	 * 
	 * @param notification
	 *            new notification
	 */
	private void setNotification(NotificareNotification notification) {
		this.notification = notification;
	}

	/**
	 * Gets the Action that is being performed, as given in the constructor.
	 * 
	 * @return the action that is being performed
	 */
	public NotificareAction getAction() {
		return this.action;
	}

	/**
	 * Sets the given Action.
	 * 
	 * @param action
	 *            new action
	 */
	private void setAction(NotificareAction action) {
		this.action = action;
	}

	/**
	 * Main action handling method for subclasses, override this method for a custom action handler.
	 * 
	 * <p>
	 * Call <code>callback.onSuccess</code> when your action has happened successfully and <code>callback.onError</code> if an error happened along the way.
	 * 
	 * <p>
	 * The default implementation reports an error to the callback and returns <code>false</code>.
	 * 
	 * @param callback
	 *            callback object
	 * @return <code>true</code> if the action is being processed asynchronically, <code>false</code> otherwise
	 */
	public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {
		// The base class always fails, so a subclass that forgets to override still reports back
		// and the progress dialog opened by the caller can be dismissed.
		callback.onError(new NotificareError("unimplemented action handler"));
		// False tells the caller the action is not processed asynchronously.
		return false;
	}

}
