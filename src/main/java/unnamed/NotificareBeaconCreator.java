package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareBeacon;

/**
 * Parcelable creator for NotificareBeacon: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareBeaconCreator implements Parcelable.Creator<NotificareBeacon> {

    @Override
    public NotificareBeacon createFromParcel(Parcel in) {
        // Any field added to writeToParcel must also be read back in this Parcel constructor.
        return new NotificareBeacon(in);
    }

    @Override
    public NotificareBeacon[] newArray(int size) {
        return new NotificareBeacon[size];
    }
}
