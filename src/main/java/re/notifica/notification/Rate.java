package re.notifica.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import re.notifica.ui.NotificationFragment;

public class Rate extends NotificationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TextView textView = new TextView(inflater.getContext());

        Uri uri = Uri.parse("market://details?id=" +  getActivity().getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try{
            // This runs on every onCreateView, so recreating the view opens the store again;
            // without an app to handle market URIs, a long toast is shown instead.
            startActivity(i);
        }
        catch(ActivityNotFoundException e){
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
        
        return textView;
    }
    
}
