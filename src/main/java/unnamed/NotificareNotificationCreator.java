package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareNotification;

/**
 * Parcelable creator for NotificareNotification: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareNotificationCreator implements Parcelable.Creator<NotificareNotification> {

    @Override
    public NotificareNotification createFromParcel(Parcel in) {
        // Reading happens in the Parcel constructor, which must match writeToParcel field for
        // field, in order.
        return new NotificareNotification(in);
    }

    @Override
    public NotificareNotification[] newArray(int size) {
        return new NotificareNotification[size];
    }
}
