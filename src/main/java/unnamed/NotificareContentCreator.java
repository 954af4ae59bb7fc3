package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareContent;

/**
 * Parcelable creator for NotificareContent: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareContentCreator implements Parcelable.Creator<NotificareContent> {

    @Override
    public NotificareContent createFromParcel(Parcel in) {
        return new NotificareContent(in);
    }

    @Override
    public NotificareContent[] newArray(int size) {
        // Returns an array of size slots, all null; callers fill it one element at a time.
        return new NotificareContent[size];
    }
}
