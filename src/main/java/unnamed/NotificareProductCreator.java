package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import re.notifica.model.NotificareProduct;

/**
 * Parcelable creator for NotificareProduct: rebuilds it from the Bundle its writeToParcel wrote.
 */
public class NotificareProductCreator implements Parcelable.Creator<NotificareProduct> {

    @Override
    public NotificareProduct createFromParcel(Parcel in) {
        // Relies on the Parcel constructor reading the same Bundle layout that writeToParcel
        // wrote.
        return new NotificareProduct(in);
    }

    @Override
    public NotificareProduct[] newArray(int size) {
        return new NotificareProduct[size];
    }
}
