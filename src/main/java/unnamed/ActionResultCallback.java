/*
 * Receives the outcome of a notification action started from the intent receiver. On success it
 * records that the notification was opened. onSuccess delegates to onActionHandled, and errors are
 * only logged.
 */
package unnamed;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificarePendingResult;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class ActionResultCallback implements NotificareCallback<NotificarePendingResult> {
    final DefaultIntentReceiver receiver;
    /**
     * Identifier of the notification whose open events are logged once the action succeeds.
     */
    final String notificationId;

    public ActionResultCallback(DefaultIntentReceiver receiver, String notificationId) {
        this.receiver = receiver;
        this.notificationId = notificationId;
    }

    public void onSuccess(NotificarePendingResult notificarePendingResult) {
        this.onActionHandled(notificarePendingResult);
    }

    public void onActionHandled(NotificarePendingResult result) {
        Log.i(DefaultIntentReceiver.getTag(), "action handled successfully");
        // The influenced-open event is logged first, then the plain open event, both for the same
        // notification identifier.
        Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
        Notificare.shared().getEventLogger().logOpenNotification(notificationId);
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "error handling action", error);
    }
}
