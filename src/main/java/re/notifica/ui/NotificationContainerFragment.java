/*
 * Hosts one notification in a child fragment whose class is named by the notification's type, and
 * runs the notification's actions. On first creation the notification and an optional action come
 * from the activity's intent: the open is logged, the action is performed and a NotificationDialog
 * may be shown. On recreation the notification comes from saved state instead. Actions are picked
 * by index from dialog callbacks or the overflow menu, and each is run by a NotificationAction
 * subclass named by the action's type.
 */
package re.notifica.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareNotification;
import re.notifica.notification.Alert;
import re.notifica.notification.Passbook;
import re.notifica.util.Log;

import unnamed.FragmentActionCallback;
import unnamed.CloseMenuTouchListener;

/**
 * Fragment that holds the requested NotificationFragment as child and takes care of managing any Notification Actions.
 */
public class NotificationContainerFragment extends Fragment {
	private static final String TAG = "NotificationContainer";

	private NotificareNotification notification;
	/**
	 * Set only by showDialog, so it is null when this instance showed no dialog, including after
	 * recreation.
	 */
	private NotificationDialog dialog;

	public static NotificationDialog getNotificationDialog(NotificationContainerFragment fragment) {
		return fragment.dialog;
	}

	private void showDialog() {
		dialog = NotificationDialog.newInstance(this.notification);

		dialog.show(getChildFragmentManager(), "dialog");
	}

	public void onDialogOkClick() {
		Log.d(TAG, "OK click!");

		// Only alerts leave the screen; for other types the content stays visible.
		if (notification.getType().equals(NotificareNotification.TYPE_ALERT)) {
			getActivity().onBackPressed();
		}
	}

	public void onDialogCancelClick() {
		Log.d(TAG, "Cancel click!");

		if (notification.getType().equals(NotificareNotification.TYPE_ALERT)) {
			getActivity().onBackPressed();
		}
	}

	public void onDialogActionClick(int which) {
		Log.d(TAG, "Action click " + which);

		// An index at or past the end of the action list, e.g. 2 with two actions, closes the
		// screen instead of running an action.
		if (which >= notification.getActions().size()) {
			getActivity().onBackPressed();
		} else {
			performActionAt(which);
		}
	}

	public void onDialogOpenPassbookClick() {
		Log.d(TAG, "Open click");
		Intent pkpassIntent = new Intent();
		PackageManager pm = getActivity().getPackageManager();
		pkpassIntent.setAction(Intent.ACTION_VIEW);

		// Only the first content entry is used, and its data must be a string holding the pass
		// URI.
		NotificareContent content = notification.getContent().get(0);

		if (content != null) {
			// found content, try to open it
			try {
				Uri targetUri = Uri.parse((String) content.getData());
				pkpassIntent.setAction(Intent.ACTION_VIEW);
				pkpassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pkpassIntent.setDataAndType(targetUri, Passbook.PASSBOOK_MIME_TYPE);

				// find a handler
				List<ResolveInfo> pkPassHandlers = pm.queryIntentActivities(pkpassIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// Handlers are tried in turn: any activity for the pass MIME type, then the
				// dedicated viewer package, then that viewer's store page.
				if (pkPassHandlers.size() > 0) {
					pkpassIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(pkpassIntent);
				} else {
					// see if the PassWallet app is installed on this device
					Intent pIntent = pm.getLaunchIntentForPackage(Passbook.PASSBOOK_VIEWER_PACKAGE);
					if (pIntent != null) {
						pkpassIntent.setClassName(Passbook.PASSBOOK_VIEWER_PACKAGE, Passbook.PASSBOOK_VIEWER_ACTIVITY);
						startActivity(pkpassIntent);
					} else {
						String referrer = "";
						try {
							// If encoding fails, the referrer stays empty and the store link opens
							// without it.
							referrer = "&referrer=" + URLEncoder.encode(targetUri.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						try {
							// setData clears the MIME type set above; the http page is the
							// fallback when nothing handles the market scheme.
							pkpassIntent.setData(Uri.parse("market://details?id=com.attidomobile.passwallet" + referrer));
							startActivity(pkpassIntent);
						} catch (ActivityNotFoundException anfe) {
							pkpassIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.attidomobile.passwallet" + referrer));
							startActivity(pkpassIntent);
						}
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "Couldn't parse URI", ex);
			}

			// Runs whether or not a viewer was started, but only when the first content entry is
			// non-null.
			getActivity().finish();
		}
	}

	/**
	 * which must be a valid index into the action list; otherwise get throws here, before
	 * performAction's try block.
	 */
	private boolean performActionAt(int which) {
		NotificareAction action = notification.getActions().get(which);

		return performAction(action);
	}

	private boolean performAction(NotificareAction action) {
		Boolean asyncReturn = false;

		try {
			// The type must name a NotificationAction subclass with a public (Activity,
			// NotificareNotification, NotificareAction) constructor; any failure is logged and
			// false is returned.
			Class<?> actionClass = Class.forName(action.getType());
			Constructor<?> actionConstructor = actionClass.getConstructor(Activity.class, NotificareNotification.class, NotificareAction.class);

			NotificationAction actionHandler = (NotificationAction) actionConstructor.newInstance(getActivity(), notification, action);

			// The dialog is non-cancelable, is shown before the handler runs, and is passed to the
			// handler's callback together with this fragment.
			final ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setTitle(R.string.notificare_action_progress);
			pDialog.setCancelable(false);
			pDialog.show();

			asyncReturn = actionHandler.handleAction(new FragmentActionCallback(this, pDialog));
		} catch (Exception e) {
			Log.e(TAG, "error instantiating Action Handler", e);
		}

		return asyncReturn;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		ArrayList<NotificareAction> actions = notification.getActions();
		for (int i = 0; i < actions.size(); i++) {
			// Id and order are both the action index, which onOptionsItemSelected reads back
			// through getOrder.
			MenuItemCompat.setShowAsAction(menu.add(0, i, i, actions.get(i).getLabel()), MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The handler's async flag is returned as the consumed flag, so a synchronous action
		// reports false.
		return performActionAt(item.getOrder());
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save the notification
		savedInstanceState.putParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY, this.notification);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read on every creation but performed only on the first; it also steers the dialog and
		// menu checks below.
		NotificareAction action = getActivity().getIntent().getParcelableExtra("re.notifica.intent.extra.Action");

		// recover saved values from bundle
		if (savedInstanceState != null) {
			notification = savedInstanceState.getParcelable(NotificationFragment.NOTIFICATION_FRAGMENT_KEY);
		} else {
			notification = getActivity().getIntent().getParcelableExtra("re.notifica.intent.extra.Notification");

			// send open notification event, but only on first load
			Notificare.shared().getEventLogger().logOpenNotification(notification.getNotificationId());

			// is there an action to perform?
			if (action != null) {
				// yes, perform the action
				performAction(action);
			}

			Boolean displayMessage = getActivity().getIntent().getBooleanExtra("re.notifica.intent.extra.DisplayMessage", false);
			// For example, an alert opened with an action shows no dialog unless DisplayMessage is
			// true, while a passbook always shows one on first load.
			if ((action == null && notification.getType().equals(NotificareNotification.TYPE_ALERT)) || notification.getType().equals(NotificareNotification.TYPE_PASSBOOK) || displayMessage) {
				// we have a message or a passbook, show the dialog
				showDialog();
			}
		}

		// This check sits outside the first-load branch, so the menu is enabled again after
		// recreation.
		if (action == null && !notification.getType().equals(NotificareNotification.TYPE_ALERT) && !notification.getType().equals(NotificareNotification.TYPE_PASSBOOK) && notification.getActions().size() > 0) {
			// there are some actions we can do
			setHasOptionsMenu(true);
			Toast.makeText(getActivity(), R.string.notificare_notification_has_action, Toast.LENGTH_LONG).show();
		}

		View view = inflater.inflate(R.layout.notificare_notification_fragment, container, false);

		// The child fragment manager restores the child on recreation, so the child is created
		// only on first load.
		if (savedInstanceState == null) {
			// instantiate the fragment for the notification's type
			NotificationFragment fragment = null;
			try {
				Class<?> fragmentClass = Class.forName(notification.getType());
				Constructor<?> fragmentConstructor = fragmentClass.getConstructor();

				fragment = (NotificationFragment) fragmentConstructor.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "error instantiating Fragment Builder", e);
			}

			// A class that cannot be loaded, built or cast falls back to an Alert fragment.
			if (fragment == null) {
				Log.e(TAG, "could not instantiate Fragment Builder");

				// fallback to an alert
				fragment = new Alert();
			}

			// assign notification to fragment for later use
			fragment.setNotification(notification);

			// add fragment to container
			getChildFragmentManager().beginTransaction().add(R.id.notificare_notification_fragment_layout, fragment).commit();
		}

		view.setOnTouchListener(new CloseMenuTouchListener(this));

		return view;
	}
}
