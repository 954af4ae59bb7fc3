/*
 * Shows a web page in a WebView, loading the URL held by the first URL-type content item of the
 * notification.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;

public class URL extends NotificationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        android.webkit.WebView webView = new android.webkit.WebView(inflater.getContext());

        // Only the first URL item is loaded and any later ones are ignored, while a null first
        // item leaves the WebView blank.
        NotificareContent webViewContent = getNotification().getContent(NotificareContent.CONTENT_TYPE_URL).get(0);
        if (webViewContent != null) {
            webView.loadUrl((String) webViewContent.getData());
        }

        return webView;
    }
    
}
