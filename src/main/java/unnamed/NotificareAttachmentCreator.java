package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareAttachment;

/**
 * Parcelable creator for NotificareAttachment: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareAttachmentCreator implements Parcelable.Creator<NotificareAttachment> {

    @Override
    public NotificareAttachment createFromParcel(Parcel in) {
        return new NotificareAttachment(in);
    }

    @Override
    public NotificareAttachment[] newArray(int size) {
        // newArray only allocates; every slot stays null until it is filled with objects from
        // createFromParcel.
        return new NotificareAttachment[size];
    }
}
