/*
 * Supplies an empty FrameLayout as the body of this notification fragment, so the view has no
 * children and shows nothing by itself.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import re.notifica.ui.NotificationFragment;

public class Alert extends NotificationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
    
}
