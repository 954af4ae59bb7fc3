/*
 * Robolectric tests of MainActivity's screen. Each test builds the activity, reads views by id,
 * and checks the pager's two pages, the ten time-zone clocks, the buttons that load the situation
 * web view or switch the about texts, and the mail chooser. The last test calls the static
 * isNetworkAvailable directly, without starting the activity, using connectivity states set on the
 * shadow ConnectivityManager.
 */
package com.zendaren.cndradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTest {

    /**
     * Builds the activity through create, start and resume. It then idles the main Looper so that
     * runnables posted during setup have run before a test looks up views.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenHoldsThePagesAndTheClocks() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Situation", pager.getAdapter().getPageTitle(0));
        assertEquals("About", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.wv_situation));
        assertNotNull(activity.findViewById(R.id.textAboutUs));

        LinearLayout clocks = (LinearLayout) activity.findViewById(R.id.timeLayout);
        // Ten clocks are expected, but only the first, second and last are checked. The format
        // strings put the city label in single quotes so TextClock prints it literally, followed
        // by a newline and hh:mm:ss.
        assertEquals(10, clocks.getChildCount());
        TextClock first = (TextClock) clocks.getChildAt(0);
        assertEquals("'Los Angeles:\n'hh:mm:ss", first.getFormat24Hour().toString());
        assertEquals("America/Los_Angeles", first.getTimeZone());
        assertEquals("America/New_York", ((TextClock) clocks.getChildAt(1)).getTimeZone());
        TextClock last = (TextClock) clocks.getChildAt(9);
        assertEquals("'Wellington NZ:\n'hh:mm:ss", last.getFormat12Hour().toString());
        // The last clock uses the short zone id NZ instead of a region/city id.
        assertEquals("NZ", last.getTimeZone());
    }

    @Test
    public void recreatedScreenKeepsItsPages() {
        // setup() runs the lifecycle up to resume, and recreate() then destroys and rebuilds the
        // activity as a configuration change does. get() therefore returns the new instance, and
        // the check shows that the pager adapter is built again with both pages.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void situationButtonsLoadTheirPages() {
        MainActivity activity = start();
        WebView web = (WebView) activity.findViewById(R.id.wv_situation);
        // Each click is checked against the last URL the shadow WebView recorded, so the second
        // assertion passes only if the second button started a new load. The expected URLs come
        // from string resources.
        activity.findViewById(R.id.alert_overview).performClick();
        assertEquals(activity.getString(R.string.alert_overview), shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.alert_details).performClick();
        assertEquals(activity.getString(R.string.alert_details), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aboutButtonsSetTextsAndContactMails() {
        MainActivity activity = start();
        TextView title = (TextView) activity.findViewById(R.id.titleAboutUs);
        TextView text = (TextView) activity.findViewById(R.id.textAboutUs);
        activity.findViewById(R.id.cnd_info).performClick();
        assertEquals(activity.getString(R.string.cndTitle), title.getText().toString());
        assertEquals(activity.getString(R.string.cndAbout_more), text.getText().toString());
        activity.findViewById(R.id.about_app).performClick();
        assertEquals(activity.getString(R.string.aboutAppTitle), title.getText().toString());
        assertEquals(activity.getString(R.string.cndAbout_app), text.getText().toString());

        // The contact button must start a chooser that wraps the mail intent.
        // getNextStartedActivity takes the started intent off Robolectric's queue, and the inner
        // intent comes from EXTRA_INTENT.
        activity.findViewById(R.id.contact_cnd).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("vnd.android.cursor.item/email", mail.getType());
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a CONNECTED network counts, and CONNECTING gives false. A null active network must
        // also return false without throwing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MainActivity.isNetworkAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(MainActivity.isNetworkAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MainActivity.isNetworkAvailable(context));
    }
}
