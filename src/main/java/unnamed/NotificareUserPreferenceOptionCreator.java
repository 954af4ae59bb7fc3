package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareUserPreferenceOption;

/**
 * Parcelable creator for NotificareUserPreferenceOption: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareUserPreferenceOptionCreator implements Parcelable.Creator<NotificareUserPreferenceOption> {

    @Override
    public NotificareUserPreferenceOption createFromParcel(Parcel in) {
        // Delegates to the Parcel constructor, which must read the same keys that writeToParcel
        // wrote to its Bundle.
        return new NotificareUserPreferenceOption(in);
    }

    @Override
    public NotificareUserPreferenceOption[] newArray(int size) {
        return new NotificareUserPreferenceOption[size];
    }
}
