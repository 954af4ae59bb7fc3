// Stand-in for Google Play services' Places client type zzqr (not served by any registry): used only as a type argument.
package com.google.android.gms.internal;

public class zzqr {
}
