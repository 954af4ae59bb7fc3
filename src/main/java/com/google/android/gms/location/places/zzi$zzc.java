/*
 * Abstract request base, extending zzi$zzb, that answers a failure with a PlaceBuffer.
 * createFailedResult delegates to a, which builds the buffer from the DataHolder that
 * DataHolder.zzay returns for the status code, with null as its second argument.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Api$zzc;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class zzi$zzc<A extends Api$zza>
  extends zzi$zzb
{
  public zzi$zzc(Api$zzc apiKey, GoogleApiClient client)
  {
    super(apiKey, client);
  }
  
  protected PlaceBuffer a(Status status)
  {
    return new PlaceBuffer(DataHolder.zzay(status.getStatusCode()), null);
  }
  
  @Override
  protected Result createFailedResult(Status status)
  {
    return a(status);
  }
}
