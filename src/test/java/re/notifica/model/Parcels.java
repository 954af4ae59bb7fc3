/*
 * Shared helpers for the model tests. roundTrip writes a model into a fresh Parcel and reads it
 * back through the given creator. assertInvalid calls a model's JSONObject constructor by
 * reflection and fails unless the constructor throws a JSONException.
 */
package re.notifica.model;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the model tests: a Parcel round trip, and a JSON form a model must refuse.
 */
public final class Parcels {

    private Parcels() {
    }

    public static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, because otherwise the creator would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    public static void assertInvalid(String json, Class<?> model) throws Exception {
        try {
            model.getConstructor(JSONObject.class).newInstance(new JSONObject(json));
            fail("accepted " + json);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }
}
