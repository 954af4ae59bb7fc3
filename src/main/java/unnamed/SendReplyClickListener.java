/*
 * Sends the text typed into the notification's reply field as a reply to the pending action. A
 * non-cancelable progress dialog blocks the screen while createReply runs, and ReplyCallback later
 * dismisses it and finishes the activity. The activity's pendingResult supplies both the
 * notification ID and the action label, so it must be set before this click fires.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

public class SendReplyClickListener implements View.OnClickListener {
    final NotificationActivity activity;

    public SendReplyClickListener(NotificationActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.notificare_action_progress);
        dialog.setCancelable(false);
        // Shown before the request is made, so the user cannot interact until ReplyCallback closes
        // it.
        dialog.show();

        Log.d(NotificationActivity.getTag(), "sending result of keyboard");

        // Reply payload; it holds at most the message key.
        final Map<String, Object> data = new HashMap<String, Object>();
        EditText messageText = (EditText) activity.findViewById(R.id.notificare_callback_message);
        // EditText.getText() is never null, so the message key is always sent, empty when nothing
        // was typed.
        if (messageText.getText() != null) {
            data.put("message", messageText.getText().toString());
        }

        Notificare.shared().createReply(activity.pendingResult.getNotification().getNotificationId(),
                activity.pendingResult.getAction().getLabel(),
                data,
                new ReplyCallback(this, dialog));
    }
}
