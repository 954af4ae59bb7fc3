/*
 * Last step of the image-reply chain. After UploadCallback has sent the reply, this dismisses the
 * progress dialog and finishes the activity on both success and failure. It reaches the dialog
 * through UploadCallback and the activity through that callback's UploadImageClickListener.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

class ReplyLoggedCallback implements NotificareCallback<Boolean> {
    final UploadCallback parent;

    ReplyLoggedCallback(UploadCallback parent) {
        this.parent = parent;
    }

    public void onSuccess(Boolean result) {
        this.onReplyLogged(result);
    }

    public void onReplyLogged(Boolean result) {
        Log.d(NotificationActivity.getTag(), "Reply logged");
        this.parent.dialog.dismiss();
        this.parent.parent.activity.finish();
    }

    public void onError(NotificareError error) {
        Log.e(NotificationActivity.getTag(), "Error logging reply", error);
        this.parent.dialog.dismiss();
        this.parent.parent.activity.finish();
    }
}
