// Stand-in for Google Play services' Places call base zzi$zzb (not served by any registry): keeps the client key and client.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Api$zzc;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class zzi$zzb<R, A extends Api$zza> {
    private final Api$zzc apiKey;
    private final GoogleApiClient client;

    public zzi$zzb(Api$zzc apiKey, GoogleApiClient client) {
        this.apiKey = apiKey;
        this.client = client;
    }

    protected abstract Result createFailedResult(Status status);
}
