package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareAction;

/**
 * Parcelable creator for NotificareAction: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareActionCreator implements Parcelable.Creator<NotificareAction> {

    @Override
    public NotificareAction createFromParcel(Parcel in) {
        // The Parcel constructor must read exactly what writeToParcel wrote, in the same order.
        return new NotificareAction(in);
    }

    @Override
    public NotificareAction[] newArray(int size) {
        return new NotificareAction[size];
    }
}
