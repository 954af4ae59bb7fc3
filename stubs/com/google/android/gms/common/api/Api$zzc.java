// Stand-in for Google Play services' Api client key (not served by any registry).
package com.google.android.gms.common.api;

public final class Api$zzc<C extends Api$zza> {
}
