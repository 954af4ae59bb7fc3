// Stand-in for Google Play services' Places result type zzh (not served by any registry): used only as a type argument.
package com.google.android.gms.location.places;

public class zzh {
}
