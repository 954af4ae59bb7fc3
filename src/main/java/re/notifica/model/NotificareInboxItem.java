/*
 * Wraps one notification together with a Boolean status and a timestamp for storage or transfer
 * through a Parcel. Whichever constructor is used, the timestamp is never left null, because a
 * missing one becomes the creation time. Two items count as equal when their notifications are
 * equal, whatever their status or time.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import unnamed.NotificareInboxItemCreator;

public class NotificareInboxItem implements Parcelable {

    private static final String logTag = NotificareInboxItem.class.getSimpleName();

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor.
     */
    private static String notificationKey = "notification";
    private static String statusKey = "status";
    private static String timestampKey = "timestamp";

    public static final Parcelable.Creator<NotificareInboxItem> CREATOR = new NotificareInboxItemCreator();

    private Boolean status;
    private Date timestamp;
    private NotificareNotification notification;

    /**
     * Delegates with a null timestamp, which the three-argument constructor replaces with the
     * current time.
     */
    public NotificareInboxItem(NotificareNotification notification, Boolean status) {
        this(notification, status, null);
    }

    public NotificareInboxItem(NotificareNotification notification, Boolean status, Date timestamp) {
        this.notification = notification;
        this.status = status;
        if (timestamp != null)
            this.timestamp = timestamp;
        else
            this.timestamp = new Date();
    }

    /**
     * The notification comes back as a nested Parcelable, and the timestamp is rebuilt from the
     * epoch milliseconds stored by writeToParcel.
     */
    public NotificareInboxItem(Parcel parcel) {
        Bundle data = parcel.readBundle(NotificareInboxItem.class.getClassLoader());
        this.notification = data.getParcelable(notificationKey);
        // Bundle.getBoolean yields false when the key is absent.
        this.status = data.getBoolean(statusKey);
        this.timestamp = new Date(data.getLong(timestampKey));
    }

    // region Getters and Setters

    public NotificareNotification getNotification() {
        return notification;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    // endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle();
        data.putParcelable(notificationKey, this.getNotification());
        data.putBoolean(statusKey, this.getStatus());
        data.putLong(timestampKey, this.timestamp.getTime());
        out.writeBundle(data);
    }

    /**
     * Only the notification is compared; the hashCode below also depends only on the notification,
     * keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareInboxItem)) return false;

        NotificareInboxItem i = (NotificareInboxItem) o;
        return notification.equals(i.notification);
    }

    @Override
    public int hashCode() {
        return notification == null ? 0 : notification.hashCode();
    }

}
