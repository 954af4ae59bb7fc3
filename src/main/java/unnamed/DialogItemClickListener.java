/*
 * Forwards a tapped list row in the notification dialog to the parent fragment's
 * onDialogActionClick, passing only the row position. The clicked view and row id are not passed
 * on.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import re.notifica.ui.NotificationContainerFragment;
import re.notifica.ui.NotificationDialog;

public class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final NotificationDialog dialog;

    public DialogItemClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        ((NotificationContainerFragment) this.dialog.getParentFragment()).onDialogActionClick(position);
    }
}
