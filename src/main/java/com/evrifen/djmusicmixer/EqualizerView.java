/*
 * Builds an equalizer on the session id passed in the intent, then lays out a label and a bar for
 * each band; moving a bar writes that band's level straight to the equalizer. Bars start at zero,
 * so every level is offset by the range's minimum. The equalizer stays in a field because the
 * bars' listeners use it after onCreate returns.
 */
package com.evrifen.djmusicmixer;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One bar per band of an equalizer on the audio session the studio hands in, each worded with the
 * band's centre frequency. It finishes with no result data, so the studio's decks stay as they were.
 */
public class EqualizerView extends Activity {
	Equalizer mEqualizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEqualizer = new Equalizer(0, getIntent().getIntExtra(
				Main_dj_studio.pack + "audioSessionId", 0));
		mEqualizer.setEnabled(true);
		// range[0] is the lowest and range[1] the highest band level, in millibels; with
		// -1500..1500 a bar gets max 3000, and a flat level 0 shows as progress 1500.
		final short[] range = mEqualizer.getBandLevelRange();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (short band = 0; band < mEqualizer.getNumberOfBands(); band++) {
			final short b = band;
			TextView freq = new TextView(this);
			freq.setText(mEqualizer.getCenterFreq(band) / 1000 + " Hz");
			SeekBar bar = new SeekBar(this);
			bar.setMax(range[1] - range[0]);
			// The start progress is set before the listener is attached, so building the bars
			// writes no levels.
			bar.setProgress(mEqualizer.getBandLevel(band) - range[0]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// fromUser is ignored, so progress set from code also changes the band;
					// progress 3000 on a -1500 range gives 1500.
					mEqualizer.setBandLevel(b, (short) (progress + range[0]));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// Label then bar, so band b's bar is child 2b+1 of the layout.
			layout.addView(freq);
			layout.addView(bar);
		}
		setContentView(layout);
	}
}
