/*
 * Checks that NotificareApplicationInfo reads its name, region configuration, action categories
 * and enabled services from the API's JSON, and keeps them through a Parcel round trip. It also
 * checks that it refuses JSON without an _id or with a non-boolean service flag.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoTest {

    @Test
    public void servicesAndCategoriesFromJsonAndThroughAParcel() throws Exception {
        NotificareApplicationInfo info = new NotificareApplicationInfo(new JSONObject("{\"_id\":\"app-1\",\"name\":\"CND Radar\","
                + "\"regionConfig\":{\"proximityUUID\":\"5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93\"},\"services\":{\"gcm\":true,\"passbook\":false},"
                + "\"actionCategories\":[{\"name\":\"reply\",\"actions\":[]}]}"));
        NotificareApplicationInfo copy = Parcels.roundTrip(info, NotificareApplicationInfo.CREATOR);
        assertEquals("CND Radar", copy.getName());
        assertEquals("5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93", copy.getRegionConfig().getProximityUUID());
        assertTrue(copy.getActionCategories().containsKey("reply"));
        // A service present and true counts as enabled. A service present and false, or absent
        // like oauth2, does not.
        assertTrue(copy.hasServiceEnabled(NotificareApplicationInfo.SERVICE_KEY_GCM));
        assertFalse(copy.hasServiceEnabled(NotificareApplicationInfo.SERVICE_KEY_PASSBOOK));
        assertFalse(copy.hasServiceEnabled(NotificareApplicationInfo.SERVICE_KEY_OAUTH2));
        Parcels.assertInvalid("{\"name\":\"CND Radar\"}", NotificareApplicationInfo.class);
        // Without regionConfig in the input, the JSON written back leaves the key out.
        assertFalse(new NotificareApplicationInfo(new JSONObject("{\"_id\":\"app-1\"}")).toJSONObject().has("regionConfig"));
        Parcels.assertInvalid("{\"_id\":\"app-1\",\"services\":{\"gcm\":\"yes\"}}", NotificareApplicationInfo.class);
    }
}
