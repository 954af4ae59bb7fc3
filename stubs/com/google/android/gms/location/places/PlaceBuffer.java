// Stand-in for Google Play services' PlaceBuffer (not served by any registry): wraps a DataHolder.
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public class PlaceBuffer implements Result {
    private final DataHolder dataHolder;
    private final Context context;

    public PlaceBuffer(DataHolder dataHolder, Context context) {
        this.dataHolder = dataHolder;
        this.context = context;
    }

    @Override
    public Status getStatus() {
        return new Status(dataHolder.getStatusCode());
    }

    /**
     * Always 0, since the stub DataHolder holds no rows.
     */
    public int getCount() {
        return dataHolder.getCount();
    }
}
