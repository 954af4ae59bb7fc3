/*
 * Abstract request base, extending zzi$zzb, whose result type is Status itself: createFailedResult
 * delegates to a, which returns the failing Status unchanged, so the failure result is the same
 * object that was passed in.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Api$zzc;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class zzi$zzg<A extends Api$zza>
  extends zzi$zzb
{
  public zzi$zzg(Api$zzc apiKey, GoogleApiClient client)
  {
    super(apiKey, client);
  }
  
  protected Status a(Status status)
  {
    return status;
  }
  
  @Override
  protected Result createFailedResult(Status status)
  {
    return a(status);
  }
}
