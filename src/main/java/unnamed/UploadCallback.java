/*
 * Middle step of the image-reply chain, run after UploadImageClickListener's file upload finishes.
 * On success it builds a reply payload from the optional text field and the uploaded file's
 * location. It then calls createReply with ReplyLoggedCallback, which later closes the dialog and
 * activity. An upload error closes both at once without sending any reply.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

class UploadCallback implements NotificareCallback<String> {
    final UploadImageClickListener parent;
    final ProgressDialog dialog;

    UploadCallback(UploadImageClickListener parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onSuccess(String relativePath) {
        this.onUploadCreated(relativePath);
    }

    /**
     * relativePath returned by the upload is appended to a fixed storage prefix to form the media
     * value.
     */
    public void onUploadCreated(String relativePath) {
        Log.d(NotificationActivity.getTag(), "Upload created");

        final Map<String, Object> data = new HashMap<String, Object>();
        // The message key is added whenever a text field exists (an empty field sends ""); the media
        // key is always present.
        if (this.parent.textField != null && this.parent.textField.getText() != null) {
            data.put("message", this.parent.textField.getText().toString());
        }
        // String.concat throws NullPointerException if relativePath is null, so a null path stops
        // the reply here.
        data.put("media", "https://uploads.example/storage".concat(relativePath));

        Notificare.shared().createReply(this.parent.activity.pendingResult.getNotification().getNotificationId(), this.parent.activity.pendingResult.getAction().getLabel(), data, new ReplyLoggedCallback(this));
    }

    public void onError(NotificareError error) {
        Log.e(NotificationActivity.getTag(), "Error on upload", error);
        this.dialog.dismiss();
        this.parent.activity.finish();
    }
}
