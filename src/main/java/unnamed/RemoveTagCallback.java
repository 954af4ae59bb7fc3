package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.ui.UserPreferencesActivity;
import re.notifica.util.Log;

/**
 * Callback for removing a tag from the user preferences screen. It keeps the tag only so the log
 * lines can name it, and the result flag is ignored.
 */
public class RemoveTagCallback implements NotificareCallback<Boolean> {
    final UserPreferencesActivity activity;
    final String tag;

    public RemoveTagCallback(UserPreferencesActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    public void onSuccess(Boolean removed) {
        // Both lines log under the activity's tag, so they appear with the activity's other log
        // lines.
        Log.d(UserPreferencesActivity.getTag(), "tag " + tag + " removed");
    }

    public void onError(NotificareError error) {
        // The error is passed as the throwable so its stack trace is logged too.
        Log.e(UserPreferencesActivity.getTag(), "error removing tag: " + error.getMessage(), error);
    }
}
