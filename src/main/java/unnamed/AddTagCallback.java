/*
 * Logs the outcome of adding a tag from the user preferences screen. Success is written at debug
 * level and failure at error level with the error message. Nothing on screen changes in either
 * case.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.ui.UserPreferencesActivity;
import re.notifica.util.Log;

public class AddTagCallback implements NotificareCallback<Boolean> {
    final UserPreferencesActivity activity;
    /**
     * Tag name, used to name the tag in the success log line.
     */
    final String tag;

    public AddTagCallback(UserPreferencesActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    public void onSuccess(Boolean added) {
        this.onTagAdded(added);
    }

    public void onTagAdded(Boolean added) {
        Log.d(UserPreferencesActivity.getTag(), "tag " + tag + " added");
    }

    public void onError(NotificareError error) {
        Log.e(UserPreferencesActivity.getTag(), "error adding tag: " + error.getMessage(), error);
    }
}
