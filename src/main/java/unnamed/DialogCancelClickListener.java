/*
 * Forwards a cancel-button click in the notification dialog to its parent fragment's
 * onDialogCancelClick. The parent must be a NotificationContainerFragment or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;

import re.notifica.ui.NotificationContainerFragment;
import re.notifica.ui.NotificationDialog;

public class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final NotificationDialog dialog;

    public DialogCancelClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((NotificationContainerFragment) this.dialog.getParentFragment()).onDialogCancelClick();
    }
}
