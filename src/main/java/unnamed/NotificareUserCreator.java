package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareUser;

/**
 * Parcelable creator for NotificareUser: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareUserCreator implements Parcelable.Creator<NotificareUser> {

    @Override
    public NotificareUser createFromParcel(Parcel in) {
        // Whatever writeToParcel writes, this Parcel constructor must read back in the same order.
        return new NotificareUser(in);
    }

    @Override
    public NotificareUser[] newArray(int size) {
        return new NotificareUser[size];
    }
}
