package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificarePoint;

/**
 * Parcelable creator for NotificarePoint: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificarePointCreator implements Parcelable.Creator<NotificarePoint> {

    @Override
    public NotificarePoint createFromParcel(Parcel in) {
        return new NotificarePoint(in);
    }

    @Override
    public NotificarePoint[] newArray(int size) {
        // Only allocates the array; every element is null until it is read from the parcel.
        return new NotificarePoint[size];
    }
}
