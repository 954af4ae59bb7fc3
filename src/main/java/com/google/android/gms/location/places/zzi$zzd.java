/*
 * Abstract request base, extending zzi$zzb, that answers a failure with a PlaceLikelihoodBuffer.
 * createFailedResult delegates to a, which builds the buffer from the DataHolder that
 * DataHolder.zzay returns for the status code, passing 100 and null as the remaining arguments.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Api$zzc;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class zzi$zzd<A extends Api$zza>
  extends zzi$zzb
{
  public zzi$zzd(Api$zzc apiKey, GoogleApiClient client)
  {
    super(apiKey, client);
  }
  
  protected PlaceLikelihoodBuffer a(Status status)
  {
    return new PlaceLikelihoodBuffer(DataHolder.zzay(status.getStatusCode()), 100, null);
  }
  
  @Override
  protected Result createFailedResult(Status status)
  {
    return a(status);
  }
}
