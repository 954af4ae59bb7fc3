package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import re.notifica.model.NotificareNotification;

/**
 * This is the parent of all other Notification fragments.
 */
public class NotificationFragment extends Fragment {
	/**
	 * Bundle key shared by the container, the dialog and every notification fragment for saving
	 * the notification.
	 */
	public static final String NOTIFICATION_FRAGMENT_KEY = "re.notifica.ui.fragment.Notification";

	private NotificareNotification notification;

	/**
	 * Basic constructor for NotificationFragment.
	 */
	public NotificationFragment() {
	}

	/**
	 * Sets the notification implied to this Fragment.
	 * 
	 * @param notification
	 *            the notification to set
	 */
	public void setNotification(NotificareNotification notification) {
		this.notification = notification;
	}

	/**
	 * Returns the notification implied to this Fragment.
	 * 
	 * @return the notification implied to this Fragment
	 */
	public NotificareNotification getNotification() {
		return this.notification;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// recover saved values from bundle
		if (savedInstanceState != null) {
			notification = savedInstanceState.getParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save the notification
		savedInstanceState.putParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY, this.notification);
	}
}
