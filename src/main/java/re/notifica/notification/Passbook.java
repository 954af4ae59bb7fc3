/*
 * Renders a pass-type notification as an empty FrameLayout. It also exposes constants for the
 * pkpass MIME type and for a viewer app's package and activity names, which this class does not
 * use itself.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import re.notifica.ui.NotificationFragment;

public class Passbook extends NotificationFragment {
    public static final String PASSBOOK_MIME_TYPE = "application/vnd.apple.pkpass";
    public static final String PASSBOOK_VIEWER_PACKAGE = "com.attidomobile.passwallet";
    public static final String PASSBOOK_VIEWER_ACTIVITY = "com.attidomobile.passwallet.activity.TicketDetailActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return new FrameLayout(inflater.getContext());
    }
    
}
