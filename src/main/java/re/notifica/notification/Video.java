/*
 * Builds a sideways scrolling strip with one ImageView for each content item of the notification,
 * loading each item's data as an image URL string through UrlImageViewHelper. The items show as
 * still images placed side by side inside one LinearLayout within the scroll view.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class Video extends NotificationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
    	LinearLayout scrollLayout = new LinearLayout(inflater.getContext());
    	
    	// A HorizontalScrollView takes only one direct child, so every image is added to this
    	// LinearLayout instead.
    	scroll.addView(scrollLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	
        // Content items of every type are used, and their data is cast to String, so other data
        // throws ClassCastException; no content gives an empty strip.
        for (NotificareContent content : getNotification().getContent()) {
    		ImageView imageView = new ImageView(inflater.getContext());
    		UrlImageViewHelper.setUrlDrawable(imageView, (String) content.getData());
    		scrollLayout.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	}
        
        return scroll;
    }
}
