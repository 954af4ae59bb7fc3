/*
 * Builds a strip of images that scrolls sideways, with one ImageView for each content item of the
 * notification. Each image is loaded from the item's data, taken as a URL string, through
 * UrlImageViewHelper. The scroll view holds a single LinearLayout, which lines the images up side
 * by side.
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

public class Image extends NotificationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
    	LinearLayout scrollLayout = new LinearLayout(inflater.getContext());
    	
    	// A HorizontalScrollView takes only one direct child, so the images go into this
    	// LinearLayout; its default horizontal orientation places them in a row.
    	scroll.addView(scrollLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	
        // Every content item is used whatever its type, and its data is cast to String, so
        // non-string data throws ClassCastException; no content leaves the strip empty.
        for (NotificareContent content : getNotification().getContent()) {
    		ImageView imageView = new ImageView(inflater.getContext());
    		UrlImageViewHelper.setUrlDrawable(imageView, (String) content.getData());
    		scrollLayout.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	}
        
        return scroll;
    }
    
}
