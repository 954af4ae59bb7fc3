/*
 * Closes the hosting activity's options menu whenever a view it is attached to is touched.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import re.notifica.ui.NotificationContainerFragment;

public class CloseMenuTouchListener implements View.OnTouchListener {
    final NotificationContainerFragment fragment;

    public CloseMenuTouchListener(NotificationContainerFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        fragment.getActivity().closeOptionsMenu();
        // Returning false leaves the touch unconsumed, so the view's own handling of the event
        // still runs.
        return false;
    }
}
