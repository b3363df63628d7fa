/*
 * A Canvas subclass records the paint of every drawLines call, so a frame's draws can be counted.
 * capture feeds the shadow visualizer a flat waveform of one sample value, with the first sample
 * at 128, then draws the view once synchronously. After Line, a frame at 140 stays under the beat
 * line and gives two draws, one per renderer. A frame at 250 passes it and gives four, because
 * each renderer adds its flash pass. After Clear, nothing draws.
 */
package com.evrifen.djmusicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVisualizer;

/** Line hands renderers to the studio's view, which draws what it captures; Clear removes them. */
@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {
	final ArrayList<Paint> drawn = new ArrayList<Paint>();
	final Canvas canvas = new Canvas() {
		@Override
		public void drawLines(float[] points, Paint paint) {
			drawn.add(paint);
		}
	};

	private void capture(VisualizerView view, final int sample) {
		ShadowVisualizer visualizer = shadowOf(view.mVisualizer);
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				Arrays.fill(waveform, (byte) sample);
				// 128 sits on the middle line, so this sample adds nothing to loudness.
				waveform[0] = (byte) 128;
				return 0;
			}
		});
		visualizer.triggerDataCapture();
		// Cleared after the capture so only this draw's calls are counted.
		drawn.clear();
		view.draw(canvas);
	}

	@Test
	public void linesDrawTheCapturedSoundFlashOnABeatAndClearRemovesThem() {
		Main_dj_studio studio = AppStartTest.startStudio().get();
		VisualizerView view = (VisualizerView) studio.findViewById(R.id.visualizer);
		// The host's part: a device captures 1024 samples unless told otherwise; the shadow none.
		view.mVisualizer.setEnabled(false);
		// setCaptureSize needs the visualizer disabled, hence off, set, then on again.
		view.mVisualizer.setCaptureSize(1024);
		view.mVisualizer.setEnabled(true);
		StudioTest.findByText(studio, "Line").performClick();
		capture(view, 140);
		assertEquals(2, drawn.size());
		capture(view, 250);
		assertEquals(4, drawn.size());
		// Index 1 is the first renderer's flash pass, drawn right after its plain lines.
		assertTrue(drawn.get(1).getStrokeWidth() < 1f);
		StudioTest.findByText(studio, "Clear").performClick();
		capture(view, 250);
		assertEquals(0, drawn.size());
	}
}
