/*
 * Finishes an action started from the notification container fragment, and the progress dialog
 * shown by the caller is dismissed on every outcome. A result with request code 0 counts as
 * complete: a success toast is shown and the activity closes. Any other code hands the pending
 * result to the NotificationActivity for a follow-up step. Failures show the error text in a toast
 * and leave the screen open.
 */
package unnamed;

import android.app.ProgressDialog;
import android.widget.Toast;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationActivity;
import re.notifica.ui.NotificationContainerFragment;

public class FragmentActionCallback implements NotificareCallback<NotificarePendingResult> {
    final NotificationContainerFragment fragment;
    /**
     * Progress dialog created by the caller and dismissed here on both success and error.
     */
    final ProgressDialog dialog;

    public FragmentActionCallback(NotificationContainerFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onSuccess(NotificarePendingResult notificarePendingResult) {
        this.onActionResult(notificarePendingResult);
    }

    public void onActionResult(NotificarePendingResult result) {
        // A non-zero code takes the else branch, where the activity must be a NotificationActivity
        // or the cast throws ClassCastException.
        if (result.getRequestCode() == 0) {
            this.dialog.dismiss();

            Toast.makeText(this.fragment.getActivity(), R.string.notificare_action_success, Toast.LENGTH_SHORT).show();
            this.fragment.getActivity().finish();
        } else {
            this.dialog.dismiss();
            // The dialog returned by getNotificationDialog may be null, so it is checked before dismiss.
            if (NotificationContainerFragment.getNotificationDialog(fragment) != null) {
                NotificationContainerFragment.getNotificationDialog(fragment).dismiss();
            }

            ((NotificationActivity) this.fragment.getActivity()).setPendingResult(result);
        }
    }

    public void onError(NotificareError error) {
        this.dialog.dismiss();

        Toast.makeText(this.fragment.getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
