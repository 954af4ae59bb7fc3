package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareInboxItem;

/**
 * Parcelable creator for NotificareInboxItem: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareInboxItemCreator implements Parcelable.Creator<NotificareInboxItem> {

    @Override
    public NotificareInboxItem createFromParcel(Parcel in) {
        // The Parcel constructor does the reading and must expect the same Bundle layout that was
        // written.
        return new NotificareInboxItem(in);
    }

    @Override
    public NotificareInboxItem[] newArray(int size) {
        return new NotificareInboxItem[size];
    }
}
