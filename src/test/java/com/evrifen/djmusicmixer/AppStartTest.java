/*
 * startStudio walks from the home screen to the studio the way a user does, so every test gets the
 * studio from the intent MainActivity actually builds. Before that, it makes every MediaPlayer
 * source report a one-second duration. The test walks the studio's view tree, writing each text
 * control as " [text]" and each image outside a FrameLayout as " [id: image]". It checks the
 * effects button's label and a list of expected words against that string.
 */
package com.evrifen.djmusicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's start in its host: the README runs this test to show the studio. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Launches MainActivity, presses its button and opens the studio it starts, as a user does. */
	static ActivityController<Main_dj_studio> startStudio() {
		// The host's part: every sound the app opens is one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The button is the content view's only child, so child 0 is the button.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The studio is built from the intent MainActivity fired, keeping whatever extras it put
		// in.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Main_dj_studio.class, started).setup();
	}

	@Test
	public void theStudioOpensWithItsControls() {
		Main_dj_studio studio = startStudio().get();
		System.out.println("Started: " + studio.getClass().getName());
		StringBuilder words = new StringBuilder();
		collect(studio.findViewById(R.id.back_layout), words);
		System.out.println("Controls:" + words);
		assertEquals("Tone C4", studio.btnFx.getText().toString());
		for (String word : new String[] { "Load A", "Stop B", "EQ A", "FX left", "Sync", "Share", "Line", "Clear", "6" }) {
			assertTrue(word, words.toString().contains(" [" + word + "]"));
		}
	}

	/** Appends each control's word; an image control with no word of its own must show its image. */
	private static void collect(View view, StringBuilder words) {
		// ViewGroups are checked first and recursed in child order, so words appear in layout
		// order; Buttons count as TextViews.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), words);
			}
		} else if (view instanceof TextView) {
			words.append(" [").append(((TextView) view).getText()).append("]");
		} else if (view instanceof ImageView) {
			// Each such image needs an id resource; without one, the name lookup throws.
			String name = view.getResources().getResourceEntryName(view.getId());
			// An image inside a FrameLayout is taken as worded and left out of the string. Any
			// other image must have a drawable, or the assertion fails naming it.
			boolean worded = view.getParent() instanceof FrameLayout;
			assertTrue(name, worded || ((ImageView) view).getDrawable() != null);
			words.append(worded ? "" : " [" + name + ": image]");
		}
	}
}
