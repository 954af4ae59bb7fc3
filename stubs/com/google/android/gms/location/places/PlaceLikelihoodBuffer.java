// Stand-in for Google Play services' PlaceLikelihoodBuffer (not served by any registry): wraps a DataHolder and a source.
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public class PlaceLikelihoodBuffer implements Result {
    private final DataHolder dataHolder;
    private final int source;
    private final Context context;

    public PlaceLikelihoodBuffer(DataHolder dataHolder, int source, Context context) {
        this.dataHolder = dataHolder;
        this.source = source;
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

    public int getSource() {
        return source;
    }
}
