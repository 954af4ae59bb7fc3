package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareRegionConfig;

/**
 * Parcelable creator for NotificareRegionConfig: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareRegionConfigCreator implements Parcelable.Creator<NotificareRegionConfig> {

    @Override
    public NotificareRegionConfig createFromParcel(Parcel in) {
        // The Parcel constructor has to read back every field writeToParcel wrote, with no extras
        // or gaps.
        return new NotificareRegionConfig(in);
    }

    @Override
    public NotificareRegionConfig[] newArray(int size) {
        return new NotificareRegionConfig[size];
    }
}
