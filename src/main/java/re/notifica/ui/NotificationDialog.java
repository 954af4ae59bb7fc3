/*
 * Builds the alert shown for a notification. An alert with actions gets its message plus a
 * tappable list of action labels, a passbook gets its message plus an open-pass button, and
 * anything else gets its message plus an OK button. The notification is kept in a field and
 * carried across recreation through the saved state, not through fragment arguments.
 */
package re.notifica.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

import unnamed.DialogItemClickListener;
import unnamed.DialogCancelClickListener;
import unnamed.DialogOpenPassbookClickListener;
import unnamed.DialogOkClickListener;
import unnamed.DialogCancelListener;

public class NotificationDialog extends DialogFragment {

	public static final String TAG = NotificationDialog.class.getSimpleName();

	private NotificareNotification notification;

	/**
	 * The framework recreates the fragment through this public no-argument constructor, so the
	 * notification only comes back through the saved state read in onCreate.
	 */
	public NotificationDialog() {
		super();
	}

	public static NotificationDialog newInstance(NotificareNotification notification) {
		NotificationDialog dialog = new NotificationDialog();
		dialog.setNotification(notification);

		return dialog;
	}

	public void setNotification(NotificareNotification notification) {
		this.notification = notification;
	}

	public NotificareNotification getNotification() {
		return this.notification;
	}

	/**
	 * Runs before onCreateDialog, so the notification is restored before the dialog reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// recover saved values from bundle
		if (savedInstanceState != null) {
			notification = savedInstanceState.getParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog carries the host application's icon and the application name held by the
		// shared instance.
		builder.setIcon(getActivity().getApplicationInfo().icon);
		builder.setTitle(Notificare.shared().getApplicationName());

		// An alert with no actions falls through to the plain OK dialog.
		if (notification.getType().equals(NotificareNotification.TYPE_ALERT) && notification.getActions().size() > 0) {
			// prepare alert message and list of actions

			ArrayList<String> actionLabels = new ArrayList<String>(notification.getActions().size());

			for (NotificareAction action : notification.getActions()) {
				actionLabels.add(action.getLabel());
			}

			// List positions match action indices, so position i stands for
			// notification.getActions().get(i).
			String[] items = new String[notification.getActions().size()];
			actionLabels.toArray(items);

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.notificare_alert_dialog, null);

			// add text
			((TextView) view.findViewById(R.id.message)).setText(notification.getMessage());

			// add actions
			ListView actionList = (ListView) view.findViewById(R.id.list);
			// simple_list_item_1 shows each label as a single text row; taps go to a
			// DialogItemClickListener that holds this dialog.
			actionList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));

			actionList.setOnItemClickListener(new DialogItemClickListener(this));

			builder.setView(view);

			// add a neutral button
			builder.setNeutralButton(android.R.string.cancel, new DialogCancelClickListener(this));
		} else if (notification.getType().equals(NotificareNotification.TYPE_PASSBOOK)) {
			// alert that directs to a Passbook Viewer

			builder.setMessage(notification.getMessage());
			builder.setNeutralButton(R.string.notificare_action_title_intent_passbook, new DialogOpenPassbookClickListener(this));
		} else {
			// plain alert

			builder.setMessage(notification.getMessage());
			builder.setNeutralButton(android.R.string.ok, new DialogOkClickListener(this));
		}

		builder.setOnCancelListener(new DialogCancelListener(this));

		return builder.create();
	}

	/**
	 * Saved under NotificationFragment's key, the same key onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save the notification
		savedInstanceState.putParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY, this.notification);
	}

}
