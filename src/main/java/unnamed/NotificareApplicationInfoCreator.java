package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareApplicationInfo;

/**
 * Parcelable creator for NotificareApplicationInfo: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareApplicationInfoCreator implements Parcelable.Creator<NotificareApplicationInfo> {

    @Override
    public NotificareApplicationInfo createFromParcel(Parcel in) {
        // Reading is left to the model's Parcel constructor; keep it in step with whatever
        // writeToParcel puts out.
        return new NotificareApplicationInfo(in);
    }

    @Override
    public NotificareApplicationInfo[] newArray(int size) {
        return new NotificareApplicationInfo[size];
    }
}
