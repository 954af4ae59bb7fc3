/*
 * Forwards the dialog's open-passbook click to the parent fragment's onDialogOpenPassbookClick,
 * ignoring the button index. The parent must be a NotificationContainerFragment or the cast
 * throws.
 */
package unnamed;

import android.content.DialogInterface;

import re.notifica.ui.NotificationContainerFragment;
import re.notifica.ui.NotificationDialog;

public class DialogOpenPassbookClickListener implements DialogInterface.OnClickListener {
    final NotificationDialog dialog;

    public DialogOpenPassbookClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((NotificationContainerFragment) this.dialog.getParentFragment()).onDialogOpenPassbookClick();
    }
}
