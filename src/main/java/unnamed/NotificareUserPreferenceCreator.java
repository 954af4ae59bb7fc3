package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareUserPreference;

/**
 * Parcelable creator for NotificareUserPreference: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareUserPreferenceCreator implements Parcelable.Creator<NotificareUserPreference> {

    @Override
    public NotificareUserPreference createFromParcel(Parcel in) {
        // Reading is done by the Parcel constructor; change it together with writeToParcel, or
        // parcels are misread.
        return new NotificareUserPreference(in);
    }

    @Override
    public NotificareUserPreference[] newArray(int size) {
        return new NotificareUserPreference[size];
    }
}
