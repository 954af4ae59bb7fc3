/*
 * Checks the messages Notificare action handlers report when an action cannot be performed. The
 * error helper builds a NotificareAction, creates the handler class named by the type through
 * reflection, and awaits handleAction through an Outcome. The test tries empty targets, then a
 * notification the API does not know, then a Custom action with no activity. Finally it turns on
 * checkActivities so that activity starts fail when nothing handles the intent.
 */
package re.notifica.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zendaren.cndradar.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;

/**
 * What the actions report when they cannot be performed.
 */
public class ActionTest extends AppTest {

    /** Performs the action as the notification screen does and gives the message of its error. */
    private static String error(Activity activity, NotificareNotification notification, String type, String target) throws Exception {
        NotificareAction action = new NotificareAction(new JSONObject().put("type", type).put("label", "Try").put("target", target));
        // This works because each type passed in is a loadable class name with an (Activity,
        // NotificareNotification, NotificareAction) constructor; any other type throws here.
        NotificationAction handler = (NotificationAction) Class.forName(type)
                .getConstructor(Activity.class, NotificareNotification.class, NotificareAction.class).newInstance(activity, notification, action);
        // Expects the handler to fail, because reading error after a success throws a
        // NullPointerException.
        return new Outcome<NotificarePendingResult>() {{ handler.handleAction(this); }}.await().error.getMessage();
    }

    @Test
    public void actionsReportWhatWentWrong() throws Exception {
        registered();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The alert is fetched from the API so the actions run against a notification it knows.
        NotificareNotification alert = new Outcome<NotificareNotification>() {{ Notificare.shared().fetchNotification("notification-alert", this); }}.await().result;
        String failed = activity.getString(R.string.notificare_action_failed);
        String[] targeted = { NotificareAction.ACTION_TYPE_APP, NotificareAction.ACTION_TYPE_BROWSER, NotificareAction.ACTION_TYPE_CUSTOM,
                NotificareAction.ACTION_TYPE_MAIL, NotificareAction.ACTION_TYPE_SMS, NotificareAction.ACTION_TYPE_TELEPHONE };
        for (String type : targeted) {
            // The type is the assertion message, so a failure names the handler. An empty target
            // must give the generic failure text for every type.
            assertEquals(type, failed, error(activity, alert, type, ""));
        }

        // A reply the API refuses (a notification it does not know) is a generic failure.
        JSONObject unknown = alert.toJSONObject().put("_id", "notification-unknown");
        assertEquals(failed, error(activity, new NotificareNotification(unknown), NotificareAction.ACTION_TYPE_BROWSER, "https://www.cndradar.example/"));

        // Without a screen, a Custom action broadcasts from the application and replies.
        NotificareAction custom = new NotificareAction(new JSONObject().put("type", NotificareAction.ACTION_TYPE_CUSTOM).put("label", "Show").put("target", "cndradar://alert/2"));
        // Custom accepts a null Activity, and its result carries the action, whose label is
        // checked.
        assertEquals("Show", new Outcome<NotificarePendingResult>() {{ new Custom(null, alert, custom).handleAction(this); }}.await().result.getAction().getLabel());

        // No app to open, write, text or call with.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(failed, error(activity, alert, NotificareAction.ACTION_TYPE_APP, "cndradar://alert/1"));
        assertEquals(failed, error(activity, alert, NotificareAction.ACTION_TYPE_BROWSER, "https://www.cndradar.example/"));
        // Mail, SMS and telephone have their own messages, while app and browser fall back to the
        // generic one.
        assertEquals(activity.getString(R.string.notificare_action_error_no_email_clients), error(activity, alert, NotificareAction.ACTION_TYPE_MAIL, "support@cndradar.example"));
        assertEquals(activity.getString(R.string.notificare_action_error_no_sms_clients), error(activity, alert, NotificareAction.ACTION_TYPE_SMS, "+447700900123"));
        assertEquals(activity.getString(R.string.notificare_action_error_no_dialer), error(activity, alert, NotificareAction.ACTION_TYPE_TELEPHONE, "tel:+14155550123"));
    }
}
