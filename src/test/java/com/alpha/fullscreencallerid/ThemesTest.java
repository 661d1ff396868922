/*
 * Tests the theme list. Preview writes the tile's theme to its own preferences file and starts
 * PreviewCallService; Back is ignored until the preview's button closes it. Select keeps the tile
 * for the next real caller screen and leaves the preview file alone. The static preview flag is
 * reset before each test so that Back works again.
 */
package com.alpha.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	ActivityController<Themes> activity;
	Themes themes;

	@Before
	public void setUp() {
		// The flag is static and would keep Back blocked across tests.
		Themes.previewclicked = false;
		activity = Robolectric.buildActivity(Themes.class).setup();
		themes = activity.get();
	}

	/** Taps the tile at pos and picks "Preview" (0) or "Select" (1) in its dialog. */
	void choose(int pos, int which) {
		// Tapping a tile opens its dialog, and the chosen item is clicked in the latest dialog.
		themes.themesListView.performItemClick(themes.themesListView.getChildAt(pos), pos, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/**
	 * Gives the resource id a drawable was made from, so a theme is checked by id and not by
	 * pixels.
	 */
	static int drawn(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void previewShowsTheTileUntilItsButtonClosesItAndBackWorksAgain() {
		// Previewing tile 1 writes the light theme to the preview file only.
		choose(1, 0);
		SharedPreferences preview = themes.getSharedPreferences("previewcallerID", 0);
		assertEquals(R.drawable.light_bg, preview.getInt("bg", 0));
		assertEquals(R.drawable.light_answer_button_selector, preview.getInt("callAnswer", 0));
		Intent intent = shadowOf(themes).getNextStartedService();
		assertEquals(PreviewCallService.class.getName(), intent.getComponent().getClassName());
		themes.onBackPressed();
		// While the preview is shown, Back does not close the list.
		assertFalse(themes.isFinishing());

		ServiceController<PreviewCallService> controller = Robolectric.buildService(PreviewCallService.class, intent).create().startCommand(0, 1);
		PreviewCallService service = controller.get();
		assertTrue(service.overlay.isAttachedToWindow());
		// The preview intent uses the name "Unknown".
		assertEquals("Unknown", service.callerName.getText().toString());
		assertEquals(R.drawable.light_bg, drawn(service.callerBG));
		service.callEnd.performClick();
		// End in the preview stops the service itself instead of ending a call; destroying it then
		// takes the window down.
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertFalse(service.overlay.isAttachedToWindow());
		themes.onBackPressed();
		// With the preview closed, Back finishes the list.
		assertTrue(themes.isFinishing());
		// Shown over the lock screen with the keyguard off, which comes back when it closes.
		assertTrue(shadowOf(themes).getShowWhenLocked());
		assertFalse(shadowOf(themes.lock).isEnabled());
		activity.destroy();
		assertTrue(shadowOf(themes.lock).isEnabled());
	}

	@Test
	public void selectKeepsTheTileForTheNextCallScreenAndLeavesThePreviewAlone() {
		// Selecting tile 8 keeps the leaf theme and shows a toast.
		choose(8, 1);
		assertEquals("Theme Selected", ShadowToast.getTextOfLatestToast());
		assertFalse(themes.getSharedPreferences("previewcallerID", 0).contains("bg"));

		// Only a name is given; the number text stays empty.
		Intent call = new Intent(themes, CallService.class).putExtra("callerName", "Alice");
		CallService service = Robolectric.buildService(CallService.class, call).create().startCommand(0, 1).get();
		assertEquals(R.drawable.leaf_bg, drawn(service.callerBG));
		assertEquals(R.drawable.leafs_call_buttons_bg, drawn(service.callButtonsBG));
		assertEquals(R.drawable.leaf_end_button_selector, shadowOf(service.callEnd.getBackground()).getCreatedFromResId());
		// The theme's text color is stored as an ARGB int, compared here with its parsed hex
		// value.
		assertEquals(Color.parseColor("#243824"), service.callerName.getCurrentTextColor());
	}
}
