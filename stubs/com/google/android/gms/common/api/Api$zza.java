// Stand-in for Google Play services' Api client marker (not served by any registry).
package com.google.android.gms.common.api;

public interface Api$zza {
}
