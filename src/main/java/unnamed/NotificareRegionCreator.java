package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareRegion;

/**
 * Parcelable creator for NotificareRegion: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareRegionCreator implements Parcelable.Creator<NotificareRegion> {

    @Override
    public NotificareRegion createFromParcel(Parcel in) {
        return new NotificareRegion(in);
    }

    @Override
    public NotificareRegion[] newArray(int size) {
        // newArray returns size empty slots; no region is read from the parcel here.
        return new NotificareRegion[size];
    }
}
