package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareDevice;

/**
 * Parcelable creator for NotificareDevice: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareDeviceCreator implements Parcelable.Creator<NotificareDevice> {

    @Override
    public NotificareDevice createFromParcel(Parcel in) {
        // Must stay in step with writeToParcel, or parcels already written will be misread here.
        return new NotificareDevice(in);
    }

    @Override
    public NotificareDevice[] newArray(int size) {
        return new NotificareDevice[size];
    }
}
