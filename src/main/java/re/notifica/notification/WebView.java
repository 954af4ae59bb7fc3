/*
 * Shows inline HTML in a WebView, taken from the first HTML-type content item of the notification.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;

public class WebView extends NotificationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        android.webkit.WebView webView = new android.webkit.WebView(inflater.getContext());

        NotificareContent webViewContent = getNotification().getContent(NotificareContent.CONTENT_TYPE_HTML).get(0);
        if (webViewContent != null) {
            // With a null base URL, relative links and resources in the HTML have nothing to
            // resolve against; the string is loaded as text/html in UTF-8.
            webView.loadDataWithBaseURL(null, (String) webViewContent.getData(), "text/html", "utf-8", null);
        }

        return webView;
    }
    
}
