/*
 * Opens NotificationActivity directly with notification and action extras, the way the push
 * receiver starts it. The tests check the fragment the screen shows, the dialog or menu that
 * offers actions, and what each action sends to the API. fetch() loads a notification from the
 * API, open() builds the screen and idles the main looper, and perform() opens notification-alert
 * with one of its actions. sent() and reply() then read what this device posted to the API. Action
 * indices refer to positions in notification-alert's action list. The last test calls the static
 * image helpers directly.
 */
package re.notifica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zendaren.cndradar.AppTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.notification.Alert;
import re.notifica.notification.Video;
import re.notifica.push.gcm.DefaultIntentReceiver;

/**
 * The notification screen: each type's fragment, the dialog and the menu, and each action started
 * from the screen against the push API stand-in.
 */
public class NotificationActivityTest extends AppTest {

    private static NotificareNotification fetch(String id) throws Exception {
        // Anonymous Outcome subclass whose initializer passes itself as the callback; await()
        // blocks until it completes, and result then holds the fetched notification.
        return new Outcome<NotificareNotification>() {{ Notificare.shared().fetchNotification(id, this); }}.await().result;
    }

    /**
     * A null action means nothing is performed on opening; displayMessage asks the screen to show
     * the message in a dialog.
     */
    private static ActivityController<NotificationActivity> open(NotificareNotification notification, NotificareAction action, boolean displayMessage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra(DefaultIntentReceiver.EXTRA_NOTIFICATION, notification).putExtra(DefaultIntentReceiver.EXTRA_ACTION, action)
                .putExtra("re.notifica.intent.extra.DisplayMessage", displayMessage);
        // setup() drives create, start and resume. Idling the main looper then runs the work those
        // steps posted, such as fragment transactions and dialogs, before the test looks at the
        // screen.
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static NotificationActivity open(String id) throws Exception {
        return open(fetch(id), null, false).get();
    }

    /** Opens notification-alert with its action at this index performed. */
    private static NotificationActivity perform(int action) throws Exception {
        NotificareNotification alert = fetch("notification-alert");
        return open(alert, alert.getActions().get(action), false).get();
    }

    /**
     * A type's fragment sits two levels deep: it is a child of the fragment in the screen's
     * container.
     */
    private static Fragment shown(NotificationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.notificare_notification_container)
                .getChildFragmentManager().findFragmentById(R.id.notificare_notification_fragment_layout);
    }

    /** What this device sent with key = value. */
    private static List<JSONObject> sent(List<JSONObject> list, String key, String value) {
        String deviceId = Notificare.shared().getDevice().getDeviceId();
        // Filters a copy of the API's list down to this device's entries, so entries from other
        // devices are ignored.
        return new ArrayList<>(list).stream().filter(o -> value.equals(o.optString(key)) && deviceId.equals(o.optString("deviceID"))).collect(Collectors.toList());
    }

    /** Waits for this device's reply with the label and gives its data. */
    private static JSONObject reply(String label) throws Exception {
        // Waits for the first matching reply, then reads the list again; the reply's payload is
        // under "data".
        waitFor(() -> !sent(api.replies, "label", label).isEmpty());
        return sent(api.replies, "label", label).get(0).getJSONObject("data");
    }

    @Test
    public void eachTypeIsShownInItsFragmentAndOpenedOnce() throws Exception {
        registered();
        ActivityController<NotificationActivity> alert = open(fetch("notification-alert"), null, false);
        assertEquals(Alert.class, shown(alert.get()).getClass());
        alert.recreate();
        for (String type : new String[] { "image", "map", "passbook", "rate", "url", "webview" }) {
            // Each TYPE_ constant's value is compared with the shown fragment's class name, so a
            // type's constant names the fragment that shows it.
            assertEquals(NotificareNotification.class.getField("TYPE_" + type.toUpperCase()).get(null), shown(open("notification-" + type)).getClass().getName());
        }
        // Video and an unknown type, with the image's content (on this machine).
        JSONObject image = fetch("notification-image").toJSONObject();
        // image.put changes the same JSONObject in place, so the next line rebuilds the
        // notification on top of it with a new _id and type.
        assertEquals(Video.class, shown(open(new NotificareNotification(image.put("_id", "video").put("type", NotificareNotification.TYPE_VIDEO)), null, false).get()).getClass());
        // A type that matches no fragment falls back to the Alert fragment.
        assertEquals(Alert.class, shown(open(new NotificareNotification(image.put("_id", "unknown").put("type", "Unknown")), null, false).get()).getClass());

        // The markers are read from the child fragment with this id; index 1 is the second marker.
        Fragment map = shown(open("notification-map")).getChildFragmentManager().findFragmentById(257);
        assertEquals("London Bridge", ((NotificationMapFragment) map).getMap().getMarkers().get(1).getTitle());
        // The webview fragment's root view holds the WebView as its first child, and the content
        // is loaded through loadDataWithBaseURL.
        WebView web = (WebView) ((ViewGroup) shown(open("notification-webview")).getView()).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Weekend tips"));

        // The open event, once per notification: the recreated screen did not log it again.
        waitFor(() -> !sent(api.events, "notification", "unknown").isEmpty());
        assertEquals(1, sent(api.events, "notification", "notification-alert").size());
    }

    @Test
    public void actionsAreOfferedInTheDialogOrTheMenu() throws Exception {
        registered();
        // An alert lists its actions in the dialog; picking one performs it.
        NotificationActivity alert = open("notification-alert");
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        // One entry per action of notification-alert; position 6 is the plain callback, whose
        // reply is labelled "Got it".
        assertEquals(11, list.getAdapter().getCount());
        list.performItemClick(null, 6, 6);
        reply("Got it");
        // The screen finishes itself once the reply is sent.
        waitFor(alert::isFinishing);

        // Other types with actions list them in the menu.
        JSONObject json = fetch("notification-url").toJSONObject().put("actions", fetch("notification-alert").toJSONObject().getJSONArray("actions"));
        // Built from notification-url, with notification-alert's actions copied in.
        NotificationActivity url = open(new NotificareNotification(json), null, false).get();
        // Opening a non-alert notification that has actions shows a toast saying it has actions.
        assertEquals(url.getString(R.string.notificare_notification_has_action), ShadowToast.getTextOfLatestToast());
        Menu menu = new RoboMenu(url);
        url.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(11, menu.size());
        // Menu items follow the action order, so item 7 is the webhook callback, which replies
        // "Acknowledge".
        url.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(7));
        reply("Acknowledge");
        waitFor(url::isFinishing);

        // A passbook's button looks for a pass viewer: here the store page of one.
        NotificationActivity passbook = open("notification-passbook");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A store page is opened instead of a pass viewer, with the pass link carried as the
        // referrer; the screen then finishes.
        assertTrue(shadowOf(passbook).getNextStartedActivity().getDataString().startsWith("market://details?id=com.attidomobile.passwallet&referrer=https%3A%2F%2Fpasses"));
        assertTrue(passbook.isFinishing());

        // Any other message, when asked for, gets a plain OK that leaves the screen open.
        NotificationActivity map = open(fetch("notification-map"), null, true).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Two mobile camera vans reported near you.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if the dialog has closed and the screen is still open.
        assertFalse(dialog.isShowing() || map.isFinishing());
    }

    @Test
    public void linkActionsOpenTheirTargetAndReply() throws Exception {
        registered();
        // One row per action index from 0 to 5, giving the expected intent action and data. null
        // means no started activity is checked, because index 2 is the custom action, which is
        // only logged (see the check after the loop). Index 3 is a send with no data URI.
        String[][] opened = { { Intent.ACTION_VIEW, "https://www.cndradar.example/roadworks/long-acre" }, { Intent.ACTION_VIEW, "geo:51.5128,-0.1246?q=Long+Acre" },
                null, { Intent.ACTION_SEND, null }, { Intent.ACTION_SENDTO, "sms:%2B447700900123" }, { Intent.ACTION_VIEW, "tel:+14155550123" } };
        for (int i = 0; i < opened.length; i++) {
            NotificationActivity activity = perform(i);
            if (opened[i] != null) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Sends arrive wrapped in a chooser, so the intent inside it is the one compared.
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    started = started.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                assertEquals(opened[i][0], started.getAction());
                assertEquals(opened[i][1], started.getDataString());
            }
            NotificareAction action = activity.getIntent().getParcelableExtra(DefaultIntentReceiver.EXTRA_ACTION);
            // Every action in the loop, the custom one included, also replies with its own target.
            assertEquals(action.getTarget(), reply(action.getLabel()).getString("target"));
            waitFor(activity::isFinishing);
        }
        // The custom action's target is written to the receiver's log.
        assertTrue(ShadowLog.getLogsForTag(DefaultIntentReceiver.getTag()).stream().anyMatch(log -> log.msg.equals("custom action cndradar://alert/1")));
    }

    @Test
    public void callbackActionsReplyOrCallTheirWebhook() throws Exception {
        registered();
        // Action 6 is a plain callback, whose only effect is the reply.
        NotificationActivity plain = perform(6);
        reply("Got it");
        waitFor(plain::isFinishing);

        NotificationActivity webhook = perform(7);
        reply("Acknowledge");
        String deviceId = Notificare.shared().getDevice().getDeviceId();
        // The call to the webhook path must contain this device's id somewhere in what was sent.
        assertTrue(new ArrayList<>(api.webhooks).stream().anyMatch(w -> w.optString("path").equals("/webhook/ack") && w.toString().contains(deviceId)));
        waitFor(webhook::isFinishing);

        // Action 8 opens a text box, and the typed text goes out as the reply's message.
        NotificationActivity keyboard = perform(8);
        ((EditText) keyboard.findViewById(R.id.notificare_callback_message)).setText("on my way");
        keyboard.findViewById(R.id.notificare_send_button).performClick();
        assertEquals("on my way", reply("Comment").getString("message"));
        waitFor(keyboard::isFinishing);
    }

    @Test
    public void cameraActionsUploadThePhotoThenReply() throws Exception {
        registered();
        // No storage to keep the photo in: the action fails.
        NotificationActivity unmounted = perform(9);
        assertEquals(unmounted.getString(R.string.notificare_action_failed), ShadowToast.getTextOfLatestToast());
        // No camera is started when the action fails.
        assertEquals(null, shadowOf(unmounted).getNextStartedActivityForResult());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NotificareNotification alert = fetch("notification-alert");
        for (int i = 9; i <= 10; i++) {
            ActivityController<NotificationActivity> controller = open(alert, alert.getActions().get(i), false);
            NotificationActivity camera = controller.get();
            // The photo is expected in the file named by EXTRA_OUTPUT; the test writes that file
            // itself in place of a camera.
            ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            if (i == 9) {
                // The camera reports success without a photo, which decodes to nothing as on a device.
                ShadowBitmapFactory.setAllowInvalidImageData(false);
                shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
                assertEquals("Failed to save image", ShadowToast.getTextOfLatestToast());
            }
            // An 8x4 JPEG tagged as turned 90 degrees serves as the camera's photo.
            jpeg(photo, ExifInterface.ORIENTATION_ROTATE_90);
            if (i == 9) {
                shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
            } else {
                // The screen is recreated while the camera app is in front.
                camera = controller.recreate().get();
                // Delivered by a direct call with the original request code, because the recreated
                // instance did not start the capture itself.
                camera.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
                ((EditText) camera.findViewById(R.id.notificare_callback_message)).setText("pothole");
            }
            camera.findViewById(R.id.notificare_send_button).performClick();
            JSONObject data = reply(i == 9 ? "Send photo" : "Photo with comment");
            String media = data.getString("media");
            // substring keeps the leading slash: a media URL ending in /p.jpg is looked up as
            // "/p.jpg" among the upload keys.
            assertTrue(api.uploads.containsKey(media.substring(media.lastIndexOf('/'))));
            // optString returns "" both for an empty message and for a missing one.
            assertEquals(i == 9 ? "" : "pothole", data.optString("message"));
            waitFor(camera::isFinishing);
        }
    }

    private static void jpeg(File file, int orientation) throws Exception {
        // ImageIO writes the pixels, then ExifInterface adds the orientation tag and rewrites the
        // file in place.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Test
    public void photosAreScaledDownAndTurnedUpright() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each row holds width, height and the expected sample size. A width of 641, one pixel
        // over 640, already gives 2, and 2592x1944 gives 8.
        for (int[] size : new int[][] { { 640, 480, 1 }, { 641, 480, 2 }, { 2592, 1944, 8 } }) {
            options.outWidth = size[0];
            options.outHeight = size[1];
            assertEquals(size[2], NotificationActivity.calculateInSampleSize(options));
        }
        File photo = File.createTempFile("photo", ".jpg");
        int[][] turns = { { ExifInterface.ORIENTATION_NORMAL, 0 }, { ExifInterface.ORIENTATION_ROTATE_90, 90 }, { ExifInterface.ORIENTATION_ROTATE_180, 180 },
                { ExifInterface.ORIENTATION_ROTATE_270, 270 }, { ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0 } };
        for (int[] turn : turns) {
            jpeg(photo, turn[0]);
            // Rotation tags map to degrees, while a flip has no rotation and gives 0.
            assertEquals(turn[1], NotificationActivity.getImageOrientation(photo.getPath()));
        }
        // A file that does not exist gives 0 rather than an error.
        assertEquals(0, NotificationActivity.getImageOrientation(photo.getPath() + ".missing"));
    }
}
