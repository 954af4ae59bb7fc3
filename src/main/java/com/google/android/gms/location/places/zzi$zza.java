/*
 * Abstract request base, extending zzi$zzb, that answers a failure with an
 * AutocompletePredictionBuffer. createFailedResult delegates to a, which wraps the DataHolder
 * returned by DataHolder.zzay for the failing status code, so only that code from the status is
 * passed on.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Api$zzc;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class zzi$zza<A extends Api$zza>
  extends zzi$zzb
{
  public zzi$zza(Api$zzc apiKey, GoogleApiClient client)
  {
    super(apiKey, client);
  }
  
  protected AutocompletePredictionBuffer a(Status status)
  {
    return new AutocompletePredictionBuffer(DataHolder.zzay(status.getStatusCode()));
  }
  
  @Override
  protected Result createFailedResult(Status status)
  {
    return a(status);
  }
}
