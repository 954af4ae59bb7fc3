// Stand-in for Google Play services' AutocompletePredictionBuffer (not served by any registry): wraps a DataHolder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public class AutocompletePredictionBuffer implements Result {
    private final DataHolder dataHolder;

    public AutocompletePredictionBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public Status getStatus() {
        return new Status(dataHolder.getStatusCode());
    }

    /**
     * Always 0 here; the real buffer counts its rows.
     */
    public int getCount() {
        return dataHolder.getCount();
    }
}
