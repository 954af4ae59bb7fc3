package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareUserSegment;

/**
 * Parcelable creator for NotificareUserSegment: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareUserSegmentCreator implements Parcelable.Creator<NotificareUserSegment> {

    @Override
    public NotificareUserSegment createFromParcel(Parcel in) {
        return new NotificareUserSegment(in);
    }

    @Override
    public NotificareUserSegment[] newArray(int size) {
        // Only allocates; the slots stay null until they are filled with objects read by
        // createFromParcel.
        return new NotificareUserSegment[size];
    }
}
