/*
 * Each test starts from a fresh studio opened through the home screen. Tests drive it with touch
 * (a bare ACTION_DOWN followed by draining the main looper) or with direct SeekBar and click
 * calls. They read state back from the static player arrays, the MediaPlayer and SoundPool
 * shadows, and the resource id an ImageView's drawable came from. Decks A and B are mPlayers[0]
 * and [1], and loop pads 1 to 3 are mPlayerLoop[0] to [2].
 */
package com.evrifen.djmusicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The studio's own controls, opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
	ActivityController<Main_dj_studio> controller;
	Main_dj_studio studio;

	@Before
	public void openStudio() {
		controller = AppStartTest.startStudio();
		studio = controller.get();
	}

	static void touch(Main_dj_studio studio, int id) {
		// Only the down event is sent, which is what the controls act on. The looper is then
		// drained so work posted in response has run before the assertions.
		studio.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int image(int id) {
		// Compares by the resource the drawable was created from, not by drawable identity.
		return shadowOf(((ImageView) studio.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static float gain(int deck) {
		// The left volume alone stands for the deck's gain.
		return ((ShadowMediaPlayer) shadowOf(Main_dj_studio.mPlayers[deck])).getLeftVolume();
	}

	@Test
	public void playPausesAndStopRewindsAPlayingDeck() {
		MediaPlayer deck = Main_dj_studio.mPlayers[0];
		touch(studio, R.id.iv_playA);
		assertTrue(deck.isPlaying());
		assertEquals(R.drawable.s_pause, image(R.id.iv_playA));
		assertSame(studio.rotateA, studio.findViewById(R.id.iv_record1).getAnimation());
		deck.seekTo(300);
		touch(studio, R.id.iv_playA);
		assertFalse(deck.isPlaying());
		// Pausing keeps the position: 300 stays 300.
		assertEquals(300, deck.getCurrentPosition());
		assertEquals(R.drawable.s_play, image(R.id.iv_playA));
		// Stop acts only on a playing deck: a paused one keeps its place.
		touch(studio, R.id.iv_stopA);
		assertEquals(300, deck.getCurrentPosition());
		touch(studio, R.id.iv_playA);
		// The deck plays again from 300, and stop on a playing deck leaves it stopped at 0.
		touch(studio, R.id.iv_stopA);
		assertFalse(deck.isPlaying());
		assertEquals(0, deck.getCurrentPosition());
		assertEquals(R.drawable.s_play, image(R.id.iv_playA));
	}

	@Test
	public void crossfaderAndLevelsGiveEachDeckOneGainWhicheverBarMovedLast() {
		float max = studio.sbVolumeB.getMax();
		studio.sbVolumeB.setProgress((int) max);
		// Crossfader 100 with B's level at max gives B full gain, 1.0.
		studio.sbCrossVolume.setProgress(100);
		assertEquals(1.0f, gain(1), 1e-6);
		studio.sbCrossVolume.setProgress(40);
		// At 40, A gets 0.75 - 0.40 = 0.35 times its level fraction, while B, with its level at
		// max, gets 0.40.
		assertEquals((0.75f - 0.4f) * studio.sbVolumeA.getProgress() / max, gain(0), 1e-6);
		assertEquals(0.4f, gain(1), 1e-6);
		studio.sbVolumeB.setProgress(3);
		studio.sbVolumeB.setProgress((int) max);
		// Moving B's level away and back restores 0.40, so the crossfader's position is kept and
		// reapplied when a level bar moves.
		assertEquals(0.4f, gain(1), 1e-6);
		touch(studio, R.id.iv_playA);
		studio.sbVolumeA.setProgress(6);
		// A's level at 6 gives 0.35*6/max while A plays, and moving the bar does not stop the
		// deck.
		assertEquals((0.75f - 0.4f) * 6 / max, gain(0), 1e-6);
		assertTrue(Main_dj_studio.mPlayers[0].isPlaying());
	}

	@Test
	public void effectsWrapAtBothEndsAndPlayAtThePitchBarsRate() {
		ShadowSoundPool fx = shadowOf(studio.spFX);
		touch(studio, R.id.iv_fx_left);
		// Left from the first effect wraps round to the last one.
		assertEquals("Tone B5", studio.btnFx.getText().toString());
		studio.sbPitchFX.setProgress(75);
		touch(studio, R.id.btn_fx);
		// Pitch progress 75 plays that last effect, fx14, at rate 1.51.
		assertEquals(1.51f, fx.getResourcePlaybacks(R.raw.fx14).get(0).rate, 1e-6);
		touch(studio, R.id.iv_fx_right);
		// Right from the last effect wraps back to the first, which plays fx1.
		assertEquals("Tone C4", studio.btnFx.getText().toString());
		touch(studio, R.id.btn_fx);
		assertTrue(fx.wasResourcePlayed(R.raw.fx1));
	}

	@Test
	public void scratchPlaysOnlyWhileItsDeckPlays() {
		touch(studio, R.id.iv_record1);
		// Deck A is stopped, so touching its record plays no scratch.
		assertFalse(shadowOf(studio.sp).wasResourcePlayed(R.raw.scratch3));
		touch(studio, R.id.iv_playA);
		touch(studio, R.id.iv_record1);
		assertTrue(shadowOf(studio.sp).wasResourcePlayed(R.raw.scratch3));
		touch(studio, R.id.iv_record2);
		// Deck B was never started, so its record stays silent on sp2.
		assertFalse(shadowOf(studio.sp2).wasResourcePlayed(R.raw.scratch4));
	}

	@Test
	public void loopPadStartsAndThenStopsAndRewinds() {
		touch(studio, R.id.iv_loop2);
		assertTrue(Main_dj_studio.mPlayerLoop[1].isPlaying());
		assertEquals(R.drawable.btn_loop_on, image(R.id.iv_loop2));
		Main_dj_studio.mPlayerLoop[1].seekTo(200);
		// The second touch stops loop 2 and rewinds it from 200 to 0.
		touch(studio, R.id.iv_loop2);
		assertFalse(Main_dj_studio.mPlayerLoop[1].isPlaying());
		assertEquals(0, Main_dj_studio.mPlayerLoop[1].getCurrentPosition());
		assertEquals(R.drawable.btn_loop_off, image(R.id.iv_loop2));
	}

	@Test
	public void syncRestartsWhatPlaysFromZeroAndLeavesTheRestStopped() {
		touch(studio, R.id.iv_playA);
		touch(studio, R.id.iv_loop3);
		Main_dj_studio.mPlayers[0].seekTo(300);
		Main_dj_studio.mPlayerLoop[2].seekTo(300);
		// Sync restarts deck A and loop 3 from 0 and starts nothing that was stopped.
		touch(studio, R.id.btn_sync);
		assertTrue(Main_dj_studio.mPlayers[0].isPlaying());
		assertTrue(Main_dj_studio.mPlayerLoop[2].isPlaying());
		assertEquals(0, Main_dj_studio.mPlayers[0].getCurrentPosition());
		assertEquals(0, Main_dj_studio.mPlayerLoop[2].getCurrentPosition());
		assertFalse(Main_dj_studio.mPlayers[1].isPlaying());
		assertFalse(Main_dj_studio.mPlayerLoop[0].isPlaying());
	}

	@Test
	public void shareSendsTheStoreLinkAndBackReturnsHome() {
		findByText(studio, "Share").performClick();
		Intent sent = shadowOf(studio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The shared text must end with the package id query.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.evrifen.djmusicmixer"));
		studio.onBackPressed();
		Intent home = shadowOf(studio).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home screen opens as a new task that clears the old one, with exactly those two
		// flags, and the studio finishes.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertTrue(studio.isFinishing());
	}

	static View findByText(Main_dj_studio studio, String text) {
		ArrayList<View> found = new ArrayList<View>();
		studio.findViewById(R.id.back_layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Collects views under back_layout whose text contains the given words, ignoring case, and
		// returns the first in tree order; with no match, get(0) throws.
		return found.get(0);
	}

	@Test
	public void leavingPausesWhatPlaysAndComingBackRestartsIt() {
		touch(studio, R.id.iv_playB);
		touch(studio, R.id.iv_loop1);
		controller.pause();
		// Leaving the studio pauses deck B and loop 1.
		assertFalse(Main_dj_studio.mPlayers[1].isPlaying());
		assertFalse(Main_dj_studio.mPlayerLoop[0].isPlaying());
		controller.resume();
		// Resume restarts only what was playing before the pause; deck A stays stopped.
		assertTrue(Main_dj_studio.mPlayers[1].isPlaying());
		assertTrue(Main_dj_studio.mPlayerLoop[0].isPlaying());
		assertFalse(Main_dj_studio.mPlayers[0].isPlaying());
		// With the picker open the decks play on.
		touch(studio, R.id.iv_loadA);
		controller.pause();
		assertTrue(Main_dj_studio.mPlayers[1].isPlaying());
	}
}
