/*
 * Home screen with a grid of four tiles (Themes, Settings, Edit and More) that open the matching
 * screens or a store search. On create it requests an interstitial ad and asks the text-to-speech
 * engine to check its voice data. It also writes the default background into the "callerID"
 * preferences and sizes the grid from the screen width. When the voice check passes on the first
 * run, onActivityResult turns on "caller_name_announcer", which CallReceiver reads at each call.
 * The tile's position ties menuIcons, menuItemNames and the click handler together, so all three
 * must stay in the same order.
 */
package com.alpha.fullscreencallerid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {

	int width, height;
	Display display;
	View view;
	public static Context context;
	GridView gridView;
	SharedPreferences preferences;
	AudioManager audioManager;
	ArrayList<Integer> menuIcons = new ArrayList<Integer>();
	InterstitialAd interstitial;
	/**
	 * Request code for the voice-data check; onActivityResult acts only on results carrying it.
	 */
	int MY_DATA_CHECK_CODE = 100;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample);
		
		interstitial = new InterstitialAd(MainActivity.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
				displayInterstitial();
				super.onAdLoaded();
			}

			// Called when an ad request failed.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String.format("onAdFailedToLoad (%s)",
						getErrorReason(errorCode));				
				super.onAdFailedToLoad(errorCode);
			}
		});

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// check for tts data installed or not
		try {
			Intent checkIntent = new Intent();
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		} catch (ActivityNotFoundException e) {

		}

		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		height = display.getHeight(); // deprecated

		// "bg" in the private "callerID" file is set to fruits_bg on every onCreate.
		preferences = getSharedPreferences("callerID", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("bg", R.drawable.fruits_bg);
		editor.commit();
		menuIcons.add(R.drawable.themes_button_selector);
		menuIcons.add(R.drawable.settings_button_selector);
		menuIcons.add(R.drawable.edit_button_selector);
		menuIcons.add(R.drawable.more_button_selector);
		gridView = (GridView) findViewById(R.id.gridView);
		// Spacing and padding scale with screen width: at 720 px wide that gives 24 px gaps and 36
		// px of top padding.
		gridView.setVerticalSpacing(width / 30);
		gridView.setHorizontalSpacing(width / 30);
		gridView.setAdapter(new GridAdapter());
		gridView.setPadding(0, width / 20, 0, 0);
	}

	protected void onStart() {

		// Positions 0 to 3 follow the order of menuIcons and menuItemNames.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.e("", "samba");
				if (pos == 0) {
					Intent intent = new Intent(MainActivity.this,
							Themes.class);

					startActivity(intent);
				} else if (pos == 1) {
					Intent settingIntent = new Intent(MainActivity.this,
							SettingsActivity.class);

					startActivity(settingIntent);
				} else if (pos == 2) {
					Intent settingIntent = new Intent(MainActivity.this,
							EditSettings.class);

					startActivity(settingIntent);
				} else if (pos == 3) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://search?q=pub:ExampleDev"));
					startActivity(intent);
				}

			}

		});
		super.onStart();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The "first_time" flag makes this run once, so a later change to the announcer setting is
		// not overwritten.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (!PreferenceManager.getDefaultSharedPreferences(
						MainActivity.this).getBoolean("first_time", false)) {
					// enable text to speech.
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit();
					editor.putBoolean("first_time", true);
					editor.putBoolean("caller_name_announcer", true);
					editor.commit();

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class GridAdapter extends BaseAdapter {
		LayoutInflater inflater;

		HolderView holder;
		ArrayList<String> menuItemNames = new ArrayList<String>();

		/**
		 * Names are added in the same order as menuIcons, so each position pairs an icon with its
		 * label.
		 */
		public GridAdapter() {
			menuItemNames.clear();

			menuItemNames.add("Themes");
			menuItemNames.add("Settings");
			menuItemNames.add("Edit");
			menuItemNames.add("More");
		}

		@Override
		public int getCount() {

			// The count comes from menuIcons, so menuItemNames needs at least as many entries.
			return menuIcons.size();
		}

		@Override
		public Object getItem(int pos) {

			return null;
		}

		@Override
		public long getItemId(int pos) {

			return 0;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			holder = new HolderView();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (view == null) {
				view = inflater.inflate(R.layout.grid_item, parent, false);
				holder.imageView = (ImageView) view
						.findViewById(R.id.item_view);

				// Each tile is width/3 by width/3.5; at 720 px that is 240 by 205, since 205.7 is
				// truncated. The size is set only when a view is inflated, and recycled views keep
				// theirs.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width / 3, (int) (width / 3.5));
				holder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
				holder.imageView.setLayoutParams(params);

				holder.menuIconName = (TextView) view
						.findViewById(R.id.menu_item_name);
				view.setTag(holder);

			} else {
				holder = (HolderView) view.getTag();
			}

			holder.imageView.setBackgroundResource(menuIcons.get(pos));
			holder.menuIconName.setText(menuItemNames.get(pos));

			return view;
		}
	}

	public class HolderView {
		ImageView imageView;
		TextView menuIconName;

	}

	@Override
	public void onBackPressed() {
		

		super.onBackPressed();
	}
	
	 /**
	  * Called from onAdLoaded; it shows the ad only if it is still loaded.
	  */
	 public void displayInterstitial() {		
	    // If Ads are loaded, show Interstitial else show nothing.
	    if (interstitial.isLoaded()) {
	    	interstitial.show();
	    } else {
	      
	      Log.e("", "Interstitial ad was not ready to be shown.");
	    }
	  }
	 /**
	  * Codes outside these four give an empty string.
	  */
	 private String getErrorReason(int errorCode) {
		    String errorReason = "";
		    switch (errorCode) {
		      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		        errorReason = "Internal error";
		        break;
		      case AdRequest.ERROR_CODE_INVALID_REQUEST:
		        errorReason = "Invalid request";
		        break;
		      case AdRequest.ERROR_CODE_NETWORK_ERROR:
		        errorReason = "Network Error";
		        break;
		      case AdRequest.ERROR_CODE_NO_FILL:
		        errorReason = "No fill";
		        break;
		    }
		    return errorReason;
		  }

}
