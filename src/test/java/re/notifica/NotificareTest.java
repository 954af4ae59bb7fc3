/*
 * Exercises the Notificare singleton after registered() from AppTest has launched it and
 * registered a device, checking each result on the SDK side and in what the inherited api object
 * records. Callback-style calls are wrapped in anonymous Outcome subclasses whose initializer
 * passes the Outcome itself as the callback; await() then gives the result or the error.
 * Broadcasts go to the application context, session timers are driven by sleeping and idling
 * Robolectric's main looper, and waitFor polls for effects that arrive later.
 */
package re.notifica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zendaren.cndradar.AppReceiver;
import com.zendaren.cndradar.AppTest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import re.notifica.model.NotificareApplicationInfo;
import re.notifica.push.gcm.GCMRegistrar;

/**
 * The SDK core against the push API stand-in: launch, registration, tags, events, replies and time
 * zone updates, each started the way the app starts it.
 */
public class NotificareTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns every event of one type for the device registered now, so events from earlier
     * devices are left out. It calls getDevice() for each event, so it needs a registered device.
     */
    private List<JSONObject> events(String type) {
        List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        synchronized (api.events) {
            for (JSONObject event : api.events) {
                if (type.equals(event.optString("type")) && Notificare.shared().getDevice().getDeviceId().equals(event.optString("deviceID"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    @Test
    public void launchFetchesTheApplicationAndRegistersTheDevice() throws Exception {
        // A one-element array lets the lambda store the info it receives, since a local variable
        // cannot be assigned from inside a lambda.
        final NotificareApplicationInfo[] ready = new NotificareApplicationInfo[1];
        Notificare$OnNotificareReadyListener listener = info -> ready[0] = info;
        Notificare.shared().addNotificareReadyListener(listener);
        try {
            String deviceId = registered();
            assertEquals("CND Radar", Notificare.shared().getApplicationName());
            assertEquals("1.0", Notificare.shared().getAppVersionName());
            assertEquals("app-cndradar-dev", ready[0].getId());
            // The device id must equal the GCM registration id and start with a fixed prefix.
            assertEquals(deviceId, GCMRegistrar.getRegistrationId(context));
            assertTrue(deviceId.startsWith("gcm:cndradar-sender:"));
            assertEquals(Notificare.SDK_VERSION, api.devices.get(deviceId).getString("sdkVersion"));
        } finally {
            // The listener is removed in finally so it does not stay on the shared singleton after
            // a failed assertion.
            Notificare.shared().removeNotificareReadyListener(listener);
        }
    }

    @Test
    public void unregistrationRemovesTheDevice() throws Exception {
        String deviceId = registered();
        // Imitates the GCM registration broadcast that reports the app's package as unregistered.
        // The SDK must then drop its device, and the api must no longer hold it.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", context.getPackageName()));
        waitFor(() -> Notificare.shared().getDevice() == null);
        assertFalse(api.devices.containsKey(deviceId));
    }

    @Test
    public void deviceTagsFollowTheApi() throws Exception {
        String deviceId = registered();
        Notificare notificare = Notificare.shared();
        // Double-brace initialisation: the instance initializer makes the call with this Outcome
        // as its callback, and await() waits for the report.
        assertTrue(new Outcome<Boolean>() {{ notificare.addDeviceTags(Arrays.asList("alerts", "news"), this); }}.await().result);
        assertEquals(Arrays.asList("alerts", "news"), notificare.getDeviceTags());
        assertEquals(Arrays.asList("alerts", "news"), api.tags.get(deviceId));

        new Outcome<Boolean>() {{ notificare.removeDeviceTag("alerts", this); }}.await();
        assertEquals(Collections.singletonList("news"), notificare.getDeviceTags());
        assertEquals(Collections.singletonList("news"), api.tags.get(deviceId));

        new Outcome<Boolean>() {{ notificare.clearDeviceTags(this); }}.await();
        assertTrue(notificare.getDeviceTags().isEmpty());
        assertTrue(api.tags.get(deviceId).isEmpty());

        // The local list changes only after the API agrees: a device the API does not know fails.
        api.devices.remove(deviceId);
        Outcome<Boolean> refused = new Outcome<Boolean>() {{ notificare.addDeviceTags(Arrays.asList("sports"), this); }}.await();
        // 404 is the code the api gives here for a device it no longer holds.
        assertEquals(404, refused.error.getCode());
        assertTrue(notificare.getDeviceTags().isEmpty());
    }

    @Test
    public void sessionsAreCountedAndClosedAfterTheTimeout() throws Exception {
        registered();
        NotificareLogger logger = Notificare.shared().getEventLogger();
        // A 50 ms timeout keeps the test short. Each sleep below is 100 ms, and idleFor advances
        // the main looper by the same 100 ms so that delayed work posted there runs.
        logger.setSessionTimeout(50);
        logger.logStartSession();
        // Two starts act like two open screens. Only one Open event is sent, and one end must not
        // close the session.
        logger.logStartSession();
        String sessionId = NotificareLogger.readSessionId(logger);
        waitFor(() -> events("re.notifica.event.application.Open").size() == 1);
        assertEquals(sessionId, events("re.notifica.event.application.Open").get(0).getString("sessionID"));

        // One of two screens closed: the session goes on.
        logger.logEndSession();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(logger.isSessionActive());

        logger.logEndSession();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(logger.isSessionActive());
        waitFor(() -> events("re.notifica.event.application.Close").size() == 1);
        JSONObject close = events("re.notifica.event.application.Close").get(0);
        assertEquals(sessionId, close.getString("sessionID"));
        // length is only checked to be non-negative, because its exact value depends on timing.
        assertTrue(close.getJSONObject("data").getDouble("length") >= 0);

        // An end with no session open logs nothing more.
        logger.logEndSession();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // There is still exactly one Close event after the extra end.
        assertEquals(1, events("re.notifica.event.application.Close").size());
    }

    @Test
    public void customAndNotificationEventsReachTheApi() throws Exception {
        registered();
        NotificareLogger logger = Notificare.shared().getEventLogger();
        logger.logCustomEvent("Tap", new JSONObject().put("button", "refresh"));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("page", "about");
        logger.logCustomEvent("View", data);
        logger.logReceiveNotification("notification-alert");
        // Opening through the app's receiver must lead to both an Open and an Influenced event for
        // the notification.
        new AppReceiver().onNotificationOpened("re.notifica.notification.Alert", "notification-url", new Bundle());

        // Only View and Influenced are awaited. The other events are then read directly and must
        // already be present.
        waitFor(() -> events("re.notifica.event.custom.View").size() == 1);
        assertEquals("refresh", events("re.notifica.event.custom.Tap").get(0).getJSONObject("data").getString("button"));
        assertEquals("about", events("re.notifica.event.custom.View").get(0).getJSONObject("data").getString("page"));
        waitFor(() -> events("re.notifica.event.notification.Influenced").size() == 1);
        assertEquals("notification-alert", events("re.notifica.event.notification.Receive").get(0).getString("notification"));
        assertEquals("notification-url", events("re.notifica.event.notification.Open").get(0).getString("notification"));
        assertEquals("notification-url", events("re.notifica.event.notification.Influenced").get(0).getString("notification"));
    }

    @Test
    public void repliesWebhooksAndUploadsReachTheApi() throws Exception {
        String deviceId = registered();
        Notificare notificare = Notificare.shared();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("message", "on my way");
        assertTrue(new Outcome<Boolean>() {{ notificare.createReply("notification-alert", "Reply", data, this); }}.await().result);
        // Each call appends to api.replies, so the last entry is this reply.
        JSONObject reply = api.replies.get(api.replies.size() - 1);
        assertEquals(deviceId, reply.getString("deviceID"));
        assertEquals("on my way", reply.getJSONObject("data").getString("message"));

        // The webhook URL is built on the SDK's own API URL. The api records the path without the
        // host, and the body with the action label.
        new Outcome<Boolean>() {{ notificare.callWebhook(Notificare.shared().getApiUrl() + "/webhook/ack", "notification-alert", "Acknowledge", data, this); }}.await();
        JSONObject webhook = api.webhooks.get(api.webhooks.size() - 1);
        assertEquals("/webhook/ack", webhook.getString("path"));
        assertEquals("Acknowledge", webhook.getJSONObject("body").getString("label"));

        // The upload gives back the stored path, which ends in .jpg for image/jpeg. The api keeps
        // the exact bytes under that path.
        byte[] photo = { 1, 2, 3 };
        String path = new Outcome<String>() {{ notificare.uploadFile("notification-alert", "image/jpeg", photo, this); }}.await().result;
        assertTrue(path.endsWith(".jpg"));
        assertArrayEquals(photo, api.uploads.get(path));

        // An unknown notification id makes the API refuse the reply, and the error carries both
        // the message and the code.
        NotificareError error = new Outcome<Boolean>() {{ notificare.createReply("notification-unknown", "Reply", data, this); }}.await().error;
        assertEquals("Notification not found", error.getMessage());
        assertEquals(404, error.getCode());
    }

    @Test
    public void timeZoneChangeUpdatesTheDevice() throws Exception {
        String deviceId = registered();
        TimeZone original = TimeZone.getDefault();
        try {
            // Asia/Kabul is UTC+4:30, so the offset must come out as 4.5 hours, a fraction that
            // rounding to whole hours would lose.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kabul"));
            context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            waitFor(() -> Notificare.shared().getDevice().getTimeZoneOffset() == 4.5);
            assertEquals(4.5, api.devices.get(deviceId).getDouble("timeZoneOffset"), 0);
        } finally {
            // The default zone is restored so later tests run in the original zone.
            TimeZone.setDefault(original);
        }
    }
}
