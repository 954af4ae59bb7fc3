/*
 * Abstract zzi$zzb subtype bound to zzh, built with null key and client.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;

public abstract class zzi$zze<A extends Api$zza>
  extends zzi$zzb<zzh, A>
{
  protected zzi$zze()
  {
    super(null, null);
  }
}
