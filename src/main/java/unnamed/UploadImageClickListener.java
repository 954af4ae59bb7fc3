/*
 * Starts an image reply for the pending notification. It shows a non-cancelable progress dialog,
 * then uploads the held bytes as a JPEG file and hands the rest of the work to UploadCallback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.ui.NotificationActivity;

public class UploadImageClickListener implements View.OnClickListener {
    final NotificationActivity activity;
    final byte[] imageBytes;
    /**
     * Optional caption field; UploadCallback leaves out the message key when this is null.
     */
    final EditText textField;

    public UploadImageClickListener(NotificationActivity activity, byte[] imageBytes, EditText textField) {
        this.activity = activity;
        this.imageBytes = imageBytes;
        this.textField = textField;
    }

    public void onClick(View v) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.notificare_action_progress);
        dialog.setCancelable(false);
        dialog.show();

        Notificare.shared().uploadFile(activity.pendingResult.getNotification().getNotificationId(), "image/jpeg", this.imageBytes, new UploadCallback(this, dialog));
    }
}
