/*
 * DeviceEqualizer answers the equalizer's parameter reads with a fixed level range, per-band
 * centre frequencies and flat levels. The test plays deck A, presses deck B's EQ and checks the
 * session id carried in the intent. It pauses the studio, builds EqualizerView from that intent,
 * moves band 2 to its top and checks the band's level. It then backs out, delivers the result and
 * resumes, checking deck A is the same player and still playing.
 */
package com.evrifen.djmusicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/** Deck B's EQ opens five band bars on deck B's session while the decks play on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerViewTest.DeviceEqualizer.class)
public class EqualizerViewTest {

	/**
	 * The host's part: a device equalizer's level range (+-15 dB), centre frequencies and flat
	 * start levels, which Robolectric's shadow leaves out.
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// The parameter buffer holds the parameter id as its first int and, for per-band
			// reads, the band index as its second; native order matches how AudioEffect packs its
			// values.
			parameter.order(ByteOrder.nativeOrder());
			switch (parameter.getInt(0)) {
			case Equalizer.PARAM_LEVEL_RANGE:
				return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
						AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
			case Equalizer.PARAM_CENTER_FREQ:
				// Centre frequency in milliHertz, quadrupling per band: band 0 is 60000 (60 Hz)
				// and band 2 is 60000<<4 = 960000, which EqualizerView shows as "960 Hz" after
				// dividing by 1000.
				return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(60000 << (2 * parameter.getInt(4)))));
			case Equalizer.PARAM_BAND_LEVEL:
				return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
			}
			// Any other parameter, such as the number of bands, falls back to the shadow's own
			// answer.
			return super.getDefaultParameter(parameter);
		}
	}

	@Test
	public void movingABandsBarSetsThatBandOnTheDecksSession() {
		ActivityController<Main_dj_studio> controller = AppStartTest.startStudio();
		Main_dj_studio studio = controller.get();
		StudioTest.touch(studio, R.id.iv_playA);
		MediaPlayer deckA = Main_dj_studio.mPlayers[0];

		studio.findViewById(R.id.btn_eqB).performClick();
		Intent open = shadowOf(studio).getNextStartedActivityForResult().intent;
		assertEquals(Main_dj_studio.mPlayers[1].getAudioSessionId(),
				open.getIntExtra(Main_dj_studio.pack + "audioSessionId", 0));
		// The studio is paused before the equalizer opens, as when one activity covers another;
		// deck A must keep playing through it.
		controller.pause();
		EqualizerView eq = Robolectric.buildActivity(EqualizerView.class, open).setup().get();
		assertTrue(deckA.isPlaying());
		ViewGroup bands = (ViewGroup) ((ViewGroup) eq.findViewById(android.R.id.content)).getChildAt(0);
		// One label and one bar per band, so 10 children mean five bands; band 2's label is child
		// 4 and its bar child 5.
		assertEquals(10, bands.getChildCount());
		assertEquals("960 Hz", ((TextView) bands.getChildAt(4)).getText().toString());
		SeekBar band2 = (SeekBar) bands.getChildAt(5);
		// On this range max is 3000, so progress 3000 maps to 1500 millibels, the top of the
		// range.
		band2.setProgress(band2.getMax());
		assertEquals(eq.mEqualizer.getBandLevelRange()[1], eq.mEqualizer.getBandLevel((short) 2));

		eq.onBackPressed();
		// Backing out leaves the default RESULT_CANCELED and no intent; the studio must then keep
		// its decks as they were.
		shadowOf(studio).receiveResult(open, shadowOf(eq).getResultCode(), shadowOf(eq).getResultIntent());
		controller.resume();
		assertSame(deckA, Main_dj_studio.mPlayers[0]);
		assertTrue(deckA.isPlaying());
	}
}
