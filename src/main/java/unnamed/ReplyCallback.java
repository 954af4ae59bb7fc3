/*
 * Completes a text reply sent by SendReplyClickListener. Whether logging the reply succeeds or
 * fails, the progress dialog is dismissed and the notification activity is finished, so the user
 * leaves the screen either way. Only the log level and message differ.
 */
package unnamed;

import android.app.ProgressDialog;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

class ReplyCallback implements NotificareCallback<Boolean> {
    final SendReplyClickListener parent;
    /**
     * Non-cancelable progress dialog shown by the click listener before the request, dismissed
     * here on both outcomes.
     */
    final ProgressDialog dialog;

    ReplyCallback(SendReplyClickListener parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onSuccess(Boolean result) {
        this.onReplyLogged(result);
    }

    public void onReplyLogged(Boolean result) {
        Log.d(NotificationActivity.getTag(), "Reply logged");
        this.dialog.dismiss();
        this.parent.activity.finish();
    }

    public void onError(NotificareError error) {
        Log.e(NotificationActivity.getTag(), "Error logging reply: " + error.getMessage(), error);
        this.dialog.dismiss();
        this.parent.activity.finish();
    }
}
