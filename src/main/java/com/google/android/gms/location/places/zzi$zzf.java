/*
 * Abstract zzi$zzb subtype bound to zzqr; its constructor passes null for both superclass
 * arguments.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.internal.zzqr;

public abstract class zzi$zzf<A extends Api$zza>
  extends zzi$zzb<zzqr, A>
{
  protected zzi$zzf()
  {
    super(null, null);
  }
}
