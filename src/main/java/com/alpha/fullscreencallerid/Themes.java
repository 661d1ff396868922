/*
 * Shows a grid of caller-screen themes and lets the user preview or select one. onCreate fills six
 * parallel lists with one entry per theme, and the grid adapter draws each theme's icon from them.
 * The click listener set in onStart copies the clicked index from five of those lists into one of
 * two preference files: "callerID" for the chosen theme, or "previewcallerID" for a preview, which
 * PreviewCallService is then started to show. Each choice also requests an interstitial ad, which
 * is shown as soon as it loads. While attached to its window, the activity shows over the lock
 * screen with the keyguard disabled.
 */
package com.alpha.fullscreencallerid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Themes extends Activity{
	RelativeLayout overlay;
	SharedPreferences preferences, previewPreference;
	GridView themesListView;
	int width, height;
	Display display;
	ImageView callerBG;
	WindowManager wm;
	WindowManager.LayoutParams params;
	/**
	 * One list per theme attribute, all filled in onCreate. The grid shows callerIdIcons.size()
	 * items, so the other five lists must be at least as long for any click to find its entries.
	 */
	ArrayList<Integer> callerIdIcons = new ArrayList<Integer>();
	ArrayList<Integer> bgs = new ArrayList<Integer>();
	ArrayList<Integer> callAnswerButtons = new ArrayList<Integer>();
	ArrayList<Integer> callEndButtons = new ArrayList<Integer>();
	ArrayList<Integer> callButtonsBG = new ArrayList<Integer>();
	ArrayList<Integer> colors = new ArrayList<Integer>();
	InterstitialAd interstitial;
	AdRequest adRequest;
	/**
	 * Compared against the request code in onActivityResult, and also used there as the index into
	 * the theme lists.
	 */
	int REQUEST_CODE;
	public static boolean previewclicked = false;
	KeyguardManager.KeyguardLock lock;

	@Override
	protected void onStart() {
		// This runs on every start, but setting a listener replaces the previous one, so repeated
		// onStart calls don't stack listeners.
		themesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// The dialog's which is compared against these positions: 0 previews the theme at
				// pos and 1 selects it.
				final CharSequence[] options = { "Preview", "Select" };

				AlertDialog.Builder builder = new AlertDialog.Builder(Themes.this);
				
				builder.setTitle("Functions");
				builder.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the user clicked on options[which]
						if (which == 0) {
							// The ad is not shown here; onAdLoaded shows it once loading finishes.
							interstitial.loadAd(adRequest);
							SharedPreferences.Editor editor = previewPreference.edit();
							editor.putInt("callButtonsBG", callButtonsBG.get(pos));
							editor.putInt("callAnswer", callAnswerButtons.get(pos));
							editor.putInt("callEnd", callEndButtons.get(pos));
							editor.putInt("color", colors.get(pos));
							editor.putInt("bg", bgs.get(pos));
							// commit writes synchronously, so the preview values are stored before
							// PreviewCallService is started.
							editor.commit();

							// No contact is picked on this path, so the preview gets a fixed
							// caller name.
							Intent intent = new Intent(Themes.this, PreviewCallService.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("callerName", "Unknown");
							mBundle.putBoolean("normal", true);
							intent.putExtras(mBundle);
							startService(intent);
							// Once set, this static flag makes onBackPressed swallow Back for
							// every Themes instance until PreviewCallService sets it back to false
							// when the preview closes.
							previewclicked = true;
						} else if (which == 1) {
							interstitial.loadAd(adRequest);
							// Uses the same five keys as the preview branch but writes them to the
							// callerID file, so a preview never changes the selected theme.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("callButtonsBG", callButtonsBG.get(pos));
							editor.putInt("callAnswer", callAnswerButtons.get(pos));
							editor.putInt("callEnd", callEndButtons.get(pos));
							editor.putInt("color", colors.get(pos));
							editor.putInt("bg", bgs.get(pos));
							editor.commit();
							Toast.makeText(Themes.this, "Theme Selected", Toast.LENGTH_SHORT).show();
						}

					}
				});
				builder.show();

			}
		});
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result for REQUEST_CODE is handled; any other result just goes to
		// super.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// Stays null if the query returns no rows, and is then passed on as the caller name.
			String name = null;
			Uri contactData = data.getData();
			Cursor c = managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			}
			SharedPreferences.Editor editor = previewPreference.edit();
			// The theme index here is REQUEST_CODE itself, so it must be a valid position in these
			// lists.
			editor.putInt("callButtonsBG", callButtonsBG.get(REQUEST_CODE));
			editor.putInt("callAnswer", callAnswerButtons.get(REQUEST_CODE));
			editor.putInt("callEnd", callEndButtons.get(REQUEST_CODE));
			editor.putInt("bg", bgs.get(REQUEST_CODE));
			editor.commit();
			Intent intent = new Intent(Themes.this, PreviewCallService.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("callerName", name);
			mBundle.putBoolean("normal", true);
			intent.putExtras(mBundle);
			startService(intent);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes);
		interstitial = new InterstitialAd(Themes.this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    // Loading is started from the theme dialog; when an ad arrives, it is shown at once
	    // through displayInterstitial.
	    interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        displayInterstitial();
		        super.onAdLoaded();
		      }
		    @Override
            public void onAdFailedToLoad(int errorCode) {
            	// The message is built but never logged or shown.
            	String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
            	super.onAdFailedToLoad(errorCode);
            }
	    });
	    // One request object is built here and reused for every loadAd call from the dialog.
	    adRequest = new AdRequest.Builder().build();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		// Sets up a full-screen, translucent system-overlay window. The overlay layout inflated
		// below starts with the first theme's background.
		params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		overlay = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null);
		

		overlay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		callerBG = (ImageView) overlay.findViewById(R.id.callerbg);
		callerBG.setImageResource(R.drawable.fruits_bg);
		
		
		display = this.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		preferences = getSharedPreferences("callerID", MODE_PRIVATE);
		previewPreference = getSharedPreferences("previewcallerID", MODE_PRIVATE);
		themesListView = (GridView) findViewById(R.id.themes_grid);
		
		RelativeLayout.LayoutParams themesListViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		themesListView.setLayoutParams(themesListViewParams);
		themesListView.setAdapter(new ThemesListAdapter());
		// Spacing and padding scale with screen width. For a width of 1080, spacing is 1080/30 =
		// 36, side padding is 1080/100 = 10 by integer division, and top and bottom padding is
		// 1080/20 = 54.
		themesListView.setVerticalSpacing(width/30);
		themesListView.setHorizontalSpacing(width/30);
		themesListView.setPadding(width/100, width/20, width/100, width/20);
		
		// List order fixes each theme's index. Grid position i pairs callerIdIcons[i] with bgs[i],
		// colors[i], callButtonsBG[i], callAnswerButtons[i] and callEndButtons[i], so a new theme
		// must go at the same position in all six lists.
		callerIdIcons.clear();
		callerIdIcons.add(R.drawable.callerid_7);
		callerIdIcons.add(R.drawable.callerid_8);
		callerIdIcons.add(R.drawable.callerid_1);
		callerIdIcons.add(R.drawable.callerid_3);
		callerIdIcons.add(R.drawable.callerid_2);
		callerIdIcons.add(R.drawable.callerid_9);
		callerIdIcons.add(R.drawable.callerid_4);
		callerIdIcons.add(R.drawable.callerid_5);
		callerIdIcons.add(R.drawable.callerid_6);

		bgs.add(R.drawable.fruits_bg);
		bgs.add(R.drawable.light_bg);
		bgs.add(R.drawable.ballons_bg);
		bgs.add(R.drawable.rain_bg);
		bgs.add(R.drawable.love_bg);
		bgs.add(R.drawable.abstract_bg);
		bgs.add(R.drawable.bomb_bg);
		
		bgs.add(R.drawable.flowers_bg);
		bgs.add(R.drawable.leaf_bg);
		// Text colour for each theme, in the same order as bgs; only the sixth and ninth entries
		// differ from white.
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#c9fff8"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#243824"));

		callButtonsBG.add(R.drawable.fruits_flowers_call_buttons_bg);
		callButtonsBG.add(R.drawable.light_call_buttons_bg);
		callButtonsBG.add(R.drawable.balloons_call_buttons_bg);
		callButtonsBG.add(R.drawable.rain_call_buttons_bg);
		callButtonsBG.add(R.drawable.love_call_buttons_bg);
		callButtonsBG.add(R.drawable.abstract_call_buttons_bg);
		callButtonsBG.add(R.drawable.bomb_call_buttons_bg);
		
		// The eighth theme reuses the first theme's call-button background.
		callButtonsBG.add(R.drawable.fruits_flowers_call_buttons_bg);
		callButtonsBG.add(R.drawable.leafs_call_buttons_bg);

		callAnswerButtons.add(R.drawable.fruits_answer_button_selector);
		callAnswerButtons.add(R.drawable.light_answer_button_selector);
		callAnswerButtons.add(R.drawable.balloons_answer_button_selector);
		callAnswerButtons.add(R.drawable.rain_answer_button_selector);
		callAnswerButtons.add(R.drawable.love_answer_button_selector);
		callAnswerButtons.add(R.drawable.abstract_answer_button_selector);
		callAnswerButtons.add(R.drawable.bomb_answer_button_selector);
		
		callAnswerButtons.add(R.drawable.flowers_answer_button_selector);
		callAnswerButtons.add(R.drawable.leaf_answer_button_selector);

		callEndButtons.add(R.drawable.fruits_end_button_selector);
		callEndButtons.add(R.drawable.light_end_button_selector);
		callEndButtons.add(R.drawable.balloons_end_button_selector);
		callEndButtons.add(R.drawable.rain_end_button_selector);
		callEndButtons.add(R.drawable.love_end_button_selector);
		callEndButtons.add(R.drawable.abstract_end_button_selector);
		callEndButtons.add(R.drawable.bomb_end_button_selector);
		
		callEndButtons.add(R.drawable.flowers_end_button_selector);
		callEndButtons.add(R.drawable.leaf_end_button_selector);
	}

	// Back is ignored once a preview has been started
	@Override
	public void onBackPressed() {
		if (!previewclicked) {
			super.onBackPressed();
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Shows this screen over the lock screen; the window type can't change once the window
		// is attached. The keyguard is disabled until the window is detached.
		setShowWhenLocked(true);
		// The lock is kept in a field so onDetachedFromWindow can re-enable the same keyguard.
		lock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		lock.disableKeyguard();
	}

	@Override
	public void onDetachedFromWindow() {
		// Relies on lock having been created in onAttachedToWindow, which runs before the window
		// is detached.
		lock.reenableKeyguard();
	}
	
	/**
	 * Stored as the item view's tag so a recycled view doesn't need to look up its image again;
	 * the adapter sets only themeImage.
	 */
	public class HolderView {
		ImageView themeImage;
		RelativeLayout themeListLayout;
		TextView menuIconName;
	}

	class ThemesListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		HolderView holder;
		@Override
		public int getCount() {
			// The item count comes from callerIdIcons alone; with the lists as filled in onCreate,
			// that is 9.
			return callerIdIcons.size();
		}

		/**
		 * Clicks use only the position, so no item object or id is provided.
		 */
		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View conView, ViewGroup parent) {
			// A fresh holder is made on every call, but it is replaced by the view's tagged holder
			// when conView is recycled.
			holder = new HolderView();

			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (conView == null) {
				conView = inflater.inflate(R.layout.themes_list_item, parent, false);
				holder.themeImage = (ImageView) conView.findViewById(R.id.theme_image);
				
				// Each thumbnail is width/2 wide and width/1.2 tall, stretched by FIT_XY. For a
				// width of 1080, that is 540 by 900 pixels.
				RelativeLayout.LayoutParams themeImageParams = new RelativeLayout.LayoutParams((int) (width / 2f), (int) (width / 1.2f));
				holder.themeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.themeImage.setLayoutParams(themeImageParams);
				conView.setTag(holder);
			} else {
				holder = (HolderView) conView.getTag();
			}
			
			// Set on both new and recycled views, because a recycled view still shows the icon
			// from its previous position.
			holder.themeImage.setImageResource(callerIdIcons.get(pos));
			return conView;
		}

	}
	
	 public void displayInterstitial() {
		    // Called from onAdLoaded, so the ad is normally ready; if it isn't, an error is only
		    // logged.
		    if (interstitial.isLoaded()) {
		    	interstitial.show();
		    }
		    else {
		    	Log.e("","Interstitial ad was not ready to be shown.");
		    }
	 }
	 
	 /**
	  * Maps the four listed AdRequest error codes to text; any other code yields an empty string.
	  */
	 private String getErrorReason(int errorCode) {
		    String errorReason = "";
		    switch(errorCode) {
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
