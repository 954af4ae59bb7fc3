/*
 * Handles the dialog being cancelled, such as by the back key, by calling the same parent-fragment
 * handler as the cancel button, so both paths behave alike.
 */
package unnamed;

import android.content.DialogInterface;

import re.notifica.ui.NotificationContainerFragment;
import re.notifica.ui.NotificationDialog;
import re.notifica.util.Log;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    final NotificationDialog dialog;

    public DialogCancelListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Logged before forwarding; the parent must be a NotificationContainerFragment for the
        // cast below to succeed.
        Log.d(NotificationDialog.TAG, "onCancel");
        ((NotificationContainerFragment) this.dialog.getParentFragment()).onDialogCancelClick();
    }
}
