/*
 * Finishes a Browser action after its reply has been logged. A logged reply becomes a pending
 * result with code 0 for the browser action's notification and action. A logging failure reaches
 * the caller only as a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Browser;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class BrowserReplyCallback implements NotificareCallback {
    public BrowserReplyCallback(Browser browser, NotificareCallback callback) {
        this.browser = browser;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Browser.tag, "Reply logged");
        // The Boolean passed in is not read; success alone decides the outcome.
        callback.onSuccess(new NotificarePendingResult(browser.getNotification(), 0, browser.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Browser.tag, "Error logging reply", error);
        // The underlying error is only logged. The caller gets a fresh error built from the
        // action-failed string resource.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Browser browser;
    final NotificareCallback callback;
}
