package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareNotificationCreator;

/**
 * A push notification: its id, its type (the fragment class it is shown with), a message and its
 * content, actions and attachments. Equality and hash use only the notification id.
 */
public class NotificareNotification implements Parcelable {

    /**
     * Keys of the parcel bundle; writeToParcel and the Parcel constructor both use these.
     */
    private static String KEY_NOTIFICATION_ID = "notification_id";
    private static String KEY_TYPE = "type";
    private static String KEY_MESSAGE = "message";
    private static String KEY_CONTENT = "content";
    private static String KEY_ACTIONS = "actions";
    private static String KEY_ATTACHMENTS = "attachments";

    private String notificationId;
    private String type;
    private String message;
    private ArrayList<NotificareContent> content;
    private ArrayList<NotificareAction> actions;
    private ArrayList<NotificareAttachment> attachments;

    /**
     * Each type names the fragment class the notification screen loads with Class.forName.
     */
    public static String TYPE_ALERT = "re.notifica.notification.Alert";
    public static String TYPE_IMAGE = "re.notifica.notification.Image";
    public static String TYPE_MAP = "re.notifica.notification.Map";
    public static String TYPE_PASSBOOK = "re.notifica.notification.Passbook";
    public static String TYPE_RATE = "re.notifica.notification.Rate";
    public static String TYPE_URL = "re.notifica.notification.URL";
    public static String TYPE_VIDEO = "re.notifica.notification.Video";
    public static String TYPE_WEBVIEW = "re.notifica.notification.WebView";

    /**
     * _id and type are required; a missing or null value for either throws before any field is
     * set. An invalid item in content, actions or attachments throws as well.
     */
    public NotificareNotification(JSONObject json) throws JSONException {
        // isNull is true for an absent key as well as an explicit null, so this one check covers
        // both.
        if (json.isNull("_id") || json.isNull("type")) {
            throw new JSONException("invalid notification json value");
        }
        // getString turns a non-string value, such as a number, into its string form.
        this.notificationId = json.getString("_id");
        this.type = json.getString("type");
        // message is optional
        this.message = json.optString("message");

        // content, actions and attachments are optional and become empty lists when absent
        this.content = new ArrayList<NotificareContent>();
        // optJSONArray gives null when the key is absent or not an array, so such a value is
        // skipped rather than throwing.
        JSONArray contentArray = json.optJSONArray("content");
        if (contentArray != null) {
            for (int i = 0; i < contentArray.length(); i++) {
                // getJSONObject throws when an item is not an object, which fails the whole
                // notification.
                this.content.add(new NotificareContent(contentArray.getJSONObject(i)));
            }
        }

        this.actions = new ArrayList<NotificareAction>();
        JSONArray actionArray = json.optJSONArray("actions");
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length(); i++) {
                this.actions.add(new NotificareAction(actionArray.getJSONObject(i)));
            }
        }

        this.attachments = new ArrayList<NotificareAttachment>();
        JSONArray attachmentArray = json.optJSONArray("attachments");
        if (attachmentArray != null) {
            for (int i = 0; i < attachmentArray.length(); i++) {
                this.attachments.add(new NotificareAttachment(attachmentArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Reads the single bundle written by writeToParcel; keys must match KEY_* on both sides. A
     * missing list reads back as an empty list, so the list getters never return null.
     */
    public NotificareNotification(Parcel in) {
        // This class's loader is passed so the bundle can rebuild the parcelable content, action
        // and attachment items.
        Bundle bundle = in.readBundle(NotificareNotification.class.getClassLoader());
        this.notificationId = bundle.getString(KEY_NOTIFICATION_ID);
        this.type = bundle.getString(KEY_TYPE);
        this.message = bundle.getString(KEY_MESSAGE);
        this.content = bundle.getParcelableArrayList(KEY_CONTENT);
        if (this.content == null) {
            this.content = new ArrayList<NotificareContent>();
        }
        this.actions = bundle.getParcelableArrayList(KEY_ACTIONS);
        if (this.actions == null) {
            this.actions = new ArrayList<NotificareAction>();
        }
        this.attachments = bundle.getParcelableArrayList(KEY_ATTACHMENTS);
        if (this.attachments == null) {
            this.attachments = new ArrayList<NotificareAttachment>();
        }
    }

    public String getNotificationId() { return this.notificationId; }

    public String getType() { return this.type; }

    public String getMessage() { return this.message; }

    public ArrayList<NotificareContent> getContent() { return this.content; }

    /**
     * Returns a new list with the contents of the given type, in their original order; the list
     * is empty when there are none.
     */
    public ArrayList<NotificareContent> getContent(String contentType) {
        ArrayList<NotificareContent> result = new ArrayList<NotificareContent>();
        for (NotificareContent item : this.content) {
            // Each content item needs a non-null type, as equals is called on it; a null
            // contentType matches no item.
            if (item.getType().equals(contentType)) {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList<NotificareAction> getActions() { return this.actions; }

    public ArrayList<NotificareAttachment> getAttachments() { return this.attachments; }

    /**
     * Gives back the JSON form the JSON constructor reads, so the inbox can store and restore
     * notifications with it.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_id", this.getNotificationId());
        json.put("type", this.getType());
        json.put("message", this.getMessage());

        JSONArray contentArray = new JSONArray();
        for (NotificareContent item : this.getContent()) {
            contentArray.put(item.toJSONObject());
        }
        // Empty lists are written as empty arrays, which the JSON constructor reads back as empty
        // lists.
        json.put("content", contentArray);

        JSONArray actionArray = new JSONArray();
        for (NotificareAction action : this.getActions()) {
            actionArray.put(action.toJSONObject());
        }
        json.put("actions", actionArray);

        JSONArray attachmentArray = new JSONArray();
        for (NotificareAttachment attachment : this.getAttachments()) {
            attachmentArray.put(attachment.toJSONObject());
        }
        json.put("attachments", attachmentArray);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NOTIFICATION_ID, this.getNotificationId());
        bundle.putString(KEY_TYPE, this.getType());
        bundle.putString(KEY_MESSAGE, this.getMessage());
        bundle.putParcelableArrayList(KEY_CONTENT, this.getContent());
        bundle.putParcelableArrayList(KEY_ACTIONS, this.getActions());
        bundle.putParcelableArrayList(KEY_ATTACHMENTS, this.getAttachments());
        // Everything goes into one bundle, which the Parcel constructor reads back with
        // readBundle.
        dest.writeBundle(bundle);
    }

    /**
     * Android finds the Parcelable factory through this field named CREATOR.
     */
    public static Parcelable.Creator<NotificareNotification> CREATOR = new NotificareNotificationCreator();

    /**
     * Identity is the notification id alone; notificationId is never null after the JSON
     * constructor.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareNotification)) return false;

        NotificareNotification notification = (NotificareNotification)o;
        // Two notifications with the same id are equal even when their content differs.
        return this.notificationId.equals(notification.notificationId);
    }

    @Override
    public int hashCode() {
        // Must agree with equals: both use only the id.
        return this.notificationId.hashCode();
    }

}
