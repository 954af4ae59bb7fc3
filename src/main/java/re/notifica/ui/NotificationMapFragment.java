package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that hands its <code>GoogleMap</code> to the parent fragment, when the parent implements <code>OnMapReadyCallback</code>.
 */
public class NotificationMapFragment extends SupportMapFragment {

	/**
	 * No-arg factory, so the parent fragment is resolved in onCreateView.
	 */
	public static NotificationMapFragment newInstance() {
		return new NotificationMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		// notify parent that we're ready
		final Fragment parent = getParentFragment();
		// The map is passed on only when the parent implements OnMapReadyCallback; otherwise
		// nobody receives it.
		if ((parent != null) && (parent instanceof OnMapReadyCallback)) {
			getMapAsync((OnMapReadyCallback) parent);
		}

		return result;
	}
}
