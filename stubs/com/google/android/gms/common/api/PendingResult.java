// Stand-in for Google Play services' PendingResult (not served by any registry): holds a result that is already known.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    /**
     * Returns at once on any thread; Play services' await blocks and must not run on the main
     * thread.
     */
    public R await() {
        return result;
    }
}
