package com.zendaren.cndradar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppPagerAdapter;

public class MainActivity extends FragmentActivity {

	ViewPager pager = null;
	String currentUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		
		
		FragmentManager fm = getSupportFragmentManager();

		// The pager and its adapter are set up on every start; after recreation from saved state
		// the fragment manager hands the restored pages back to the new adapter.
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new AppPagerAdapter(this, fm));
		// Keeps three pages on each side alive off screen so their views are not rebuilt when
		// swiping between tabs.
		pager.setOffscreenPageLimit(3);

		//Set up the clocks for the top of the screen.  A chain of text clock views is added
		//to a layout at run time.
		   addClockViews();
	
	}

	/**
	 * Handles button click events in the Situation layout (onClick)
	 * 
	 * @param view
	 */
    public void onClickSituation(View view) {

		WebView webSituationView = (WebView) findViewById(R.id.wv_situation);

		switch (view.getId()) {

		case R.id.alert_overview: 
			Toast.makeText(this.getApplicationContext(), "Loading Alert Overview...", Toast.LENGTH_SHORT).show();
			// currentUrl keeps its previous value when an unknown view is clicked, so the default
			// case reloads the last page, or passes null if none was chosen yet.
			currentUrl = getString(R.string.alert_overview);
			break;
			
		case R.id.alert_details: 
			Toast.makeText(this.getApplicationContext(), "Loading Alert Details...", Toast.LENGTH_SHORT).show();
            currentUrl = getString(R.string.alert_details);
			break;
			
		  default:
		        break;	
		}

		// Enable JavaScript and then load the selected URL in the WebView.
		webSituationView.getSettings().setJavaScriptEnabled(true);
		webSituationView.loadUrl(currentUrl);
    }

	
    /**
   	 * Handles button click events in the About Us tabs (onClick)
   	 * 
   	 * @param view
   	 */
       public void onClickCNDAbout(View view) {

   		//capture the id's of the "About" tab text views
    	 
   		TextView aboutUs_TV = (TextView)findViewById(R.id.textAboutUs);
   		TextView AboutUsTitle_TV = (TextView)findViewById(R.id.titleAboutUs);
   		//enable text view scrolling
   		aboutUs_TV.setMovementMethod(ScrollingMovementMethod.getInstance());

   		switch (view.getId()) {

   		case R.id.cnd_info: 
   			// Both views are cleared before the new text is set, and the scroll is reset so a long
   			// previous text does not leave the view scrolled down.
   			aboutUs_TV.setText(null);
   			AboutUsTitle_TV.setText(null);
   			AboutUsTitle_TV.setText(R.string.cndTitle);
   			aboutUs_TV.setText(R.string.cndAbout_more);
			aboutUs_TV.scrollTo(0, 0);
   			break;

   		case R.id.contact_cnd: 
   			sendContactEmail();
   			break;
   			
   		case R.id.about_app: 
   			AboutUsTitle_TV.setText(null);
   			aboutUs_TV.setText(null);
   			AboutUsTitle_TV.setText(R.string.aboutAppTitle);
   			aboutUs_TV.setText(R.string.cndAbout_app);
			aboutUs_TV.scrollTo(0, 0);
   			break;
   			
   		  default:
   		        break;	
   		}
       }
  
    /**
     * Opens a chooser to send a question about the app by e-mail.
     * 
     */
    protected void sendContactEmail() {
       	  
      Intent i = new Intent(Intent.ACTION_SEND);
  		i.setType("message/rfc822");
			// The second setType replaces the first, so only the email item type is sent with the
			// intent.
			i.setType("vnd.android.cursor.item/email");
      String[] to = {getString(R.string.email)};
      i.putExtra(Intent.EXTRA_EMAIL, to);
  		i.putExtra(Intent.EXTRA_SUBJECT, "Question about Android App");
  		// A null chooser title lets the system show its default prompt.
  		startActivity(Intent.createChooser(i, null));
     }

    /**
     * Adds a chain of text clocks and labels to a layout at run time. 
     * 
     */
	public void addClockViews() {
		LinearLayout timeLL = (LinearLayout) findViewById(R.id.timeLayout);

		// Each format must match the zone at the same index in theTimeZones; the two arrays have
		// to stay the same length and order or a label shows the wrong zone's time.
		String[] theDateFormats = { "'Los Angeles:\n'hh:mm:ss", 
									"'Ft. Belvoir:\n'hh:mm:ss",
									"'New York:\n'hh:mm:ss", 
									"'Zulu:\n'hh:mm:ss", 
									"'London:\n'hh:mm:ss",
									"'Europe:\n'hh:mm:ss", 
									"'Baghdad:\n'hh:mm:ss", 
									"'Kabul:\n'hh:mm:ss",
									"'Sydney:\n'hh:mm:ss", 
									"'Wellington NZ:\n'hh:mm:ss" };
		//Set the time zone for each clock
		String[] theTimeZones = { "America/Los_Angeles", "America/New_York",
								"America/New_York", "Etc/Zulu", "Europe/London",
								"Europe/Amsterdam", "Asia/Baghdad", "Asia/Kabul",
								"Australia/Sydney", "NZ" };

		TextClock[] theTextClocks = new TextClock[theDateFormats.length];
		for (int i = 0; i < theTextClocks.length; i++){
			theTextClocks[i] = (TextClock) getLayoutInflater().inflate(R.layout.clock, null);
			// The same format is set for 12 and 24 hour modes so the label and time look the same
			// whatever the device setting; "hh" still shows a 12 hour value.
			theTextClocks[i].setFormat24Hour(theDateFormats[i]);
			theTextClocks[i].setFormat12Hour(theDateFormats[i]);
			theTextClocks[i].setTimeZone(theTimeZones[i]);
			// Padding is in pixels, not dp, so the spacing changes with screen density.
			theTextClocks[i].setPadding(7, 0, 7, 0);
			theTextClocks[i].setGravity(Gravity.CENTER_HORIZONTAL);
			timeLL.addView(theTextClocks[i]);
		}
	}
    
	//Checks for a valid internet connection
	public static boolean isNetworkAvailable(Context context){
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Only an active network that is connected counts; one still connecting does not.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

}
