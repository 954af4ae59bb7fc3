// Stand-in for Google Play services' DataHolder (not served by any registry): an empty holder carrying a status code.
package com.google.android.gms.common.data;

public class DataHolder {
    private final int statusCode;

    private DataHolder(int statusCode) {
        this.statusCode = statusCode;
    }

    public static DataHolder zzay(int statusCode) {
        return new DataHolder(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Always 0 here; a real DataHolder counts its rows.
     */
    public int getCount() {
        return 0;
    }
}
