/*
 * Handles a callback action by one of five paths, chosen from the action's camera and keyboard
 * flags and its target. With the camera flag set, it makes a timestamped JPEG path, hands its URI
 * to the NotificationActivity and starts image capture, using request code 200 when the keyboard
 * flag is also set and 100 otherwise. The keyboard flag alone opens the activity's keyboard under
 * code 300. Each of these three paths passes a NotificarePendingResult with its code to
 * callback.onSuccess right away. With neither flag, a non-empty target goes to callWebhook and any
 * other target to createReply, both with an empty data map.
 */
package re.notifica.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;
import re.notifica.ui.NotificationActivity;
import re.notifica.util.Log;

import unnamed.WebhookLoggingCallback;
import unnamed.WebhookReplyCallback;

public class Callback extends NotificationAction {

    public static final String tag = Callback.class.getSimpleName();

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Replaced on each camera path; it holds the file URI that the capture app writes to.
     */
    private Uri imageUri;

    public Callback(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {

        HashMap<String, Object> data = new HashMap<String, Object>();

        if (getAction().getCamera() && getAction().getKeyboard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = createMediaUri(MEDIA_TYPE_IMAGE);
            if (imageUri == null) {
                callback.onError(new NotificareError(R.string.notificare_action_failed));
                // A missing file URI ends the camera path with an error, though the method still
                // returns true, as every path in it does.
                return true;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ((NotificationActivity)getActivity()).setImageUri(imageUri);

            // EXTRA_OUTPUT makes the capture app write the full image to imageUri; 200 marks a
            // capture that is followed by keyboard input.
            getActivity().startActivityForResult(intent, 200);

            // The pending result carries the same request code that was passed to
            // startActivityForResult.
            callback.onSuccess(new NotificarePendingResult(getNotification(), 200, getAction()));
        } else if (getAction().getCamera() && !getAction().getKeyboard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = createMediaUri(MEDIA_TYPE_IMAGE);
            if (imageUri == null) {
                callback.onError(new NotificareError(R.string.notificare_action_failed));
                return true;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ((NotificationActivity)getActivity()).setImageUri(imageUri);

            getActivity().startActivityForResult(intent, 100);

            callback.onSuccess(new NotificarePendingResult(getNotification(), 100, getAction()));
        } else if (!getAction().getCamera() && getAction().getKeyboard()) {

            ((NotificationActivity)getActivity()).openKeyboard();
            // No activity is launched behind code 300; it only tags keyboard input in the pending
            // result.
            callback.onSuccess(new NotificarePendingResult(getNotification(), 300, getAction()));

        } else if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {
            // The target serves as the webhook address, and the notification id and label are sent
            // along with it.
            Notificare.shared().callWebhook(
                    getAction().getTarget(),
                    getNotification().getNotificationId(),
                    getAction().getLabel(),
                    data,
                    new WebhookLoggingCallback(this, callback)
            );
        } else {
            Notificare.shared().createReply(
                    getNotification().getNotificationId(),
                    getAction().getLabel(),
                    data,
                    new WebhookReplyCallback(this, callback)
            );
        }

        return true;
    }

    /**
     * Create a file URI for saving an image or video, or null when no file can be made
     */
    private static Uri createMediaUri(int type) {
        File mediaFile = createMediaFile(type);
        return (mediaFile != null ? Uri.fromFile(mediaFile) : null);
    }

    /**
     * Create a File for saving an image or video
     */
    @SuppressLint("SimpleDateFormat")
    private static File createMediaFile(int type) {
        // Without mounted external storage there is no file, and the null is passed up through
        // createMediaUri.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.d(tag, "failed to get external storage");
            return null;
        }

        // Files go into a folder named after the application inside the shared Pictures directory.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Notificare.shared().getApplicationName()
        );

        if (!mediaStorageDir.exists()) {
            Log.d(tag, "directory doesn't exist, create");
            if (!mediaStorageDir.mkdirs()) {
                Log.d(tag, "failed to create directory");
                return null;
            }
        }

        File mediaFile = null;

        // Locale.US keeps the digits ASCII on any device locale; the stamp resolves to the second,
        // giving IMG_ followed by yyyyMMdd_HHmmss and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            Log.d(tag, mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            Log.d(tag, "saving a video");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }

        // Any type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO leaves this null, and only a
        // path is built here, no file is written.
        return mediaFile;
    }

}
