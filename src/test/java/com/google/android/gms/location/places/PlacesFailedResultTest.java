/*
 * Checks that four anonymous subclasses of the places result classes turn a failed Status into a
 * result. Three of them build typed buffers whose status code matches, and the fourth returns the
 * Status object itself.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.api.Api$zza;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesFailedResultTest {

    /**
     * This one status, with code 7, is shared by every call below, so each typed result is checked
     * against code 7.
     */
    private final Status failed = new Status(7, "network error");

    @Test
    public void failedStatusBecomesTheTypedResultWithItsCode() {
        // Each empty-brace anonymous subclass is built with null constructor arguments and used
        // only for createFailedResult.
        AutocompletePredictionBuffer predictions = (AutocompletePredictionBuffer) new zzi$zza<Api$zza>(null, null) {
        }.createFailedResult(failed);
        assertEquals(7, predictions.getStatus().getStatusCode());

        PlaceBuffer places = (PlaceBuffer) new zzi$zzc<Api$zza>(null, null) {
        }.createFailedResult(failed);
        assertEquals(7, places.getStatus().getStatusCode());

        PlaceLikelihoodBuffer likelihoods = (PlaceLikelihoodBuffer) new zzi$zzd<Api$zza>(null, null) {
        }.createFailedResult(failed);
        assertEquals(7, likelihoods.getStatus().getStatusCode());

        // assertSame checks identity, so this variant must return the same Status object that was
        // passed in.
        assertSame(failed, new zzi$zzg<Api$zza>(null, null) {
        }.createFailedResult(failed));
    }
}
