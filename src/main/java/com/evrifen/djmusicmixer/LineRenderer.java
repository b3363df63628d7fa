/*
 * render builds one segment per pair of neighbouring samples and tracks the largest distance from
 * the middle line. It draws the segments with paint, then again with flashPaint when that distance
 * passes the beat line. With colour cycling on, each call first advances a counter and recolours
 * paint, keeping its alpha; that counter is the only state kept between frames.
 */
package com.evrifen.djmusicmixer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a captured waveform (unsigned 8-bit samples, 128 is silence) as joined lines across its
 * area with paint. A loud frame, a beat, is drawn again with flashPaint; with cycleColor, paint's
 * colour changes from frame to frame.
 */
public class LineRenderer {
	private final Paint mPaint;
	private final Paint mFlashPaint;
	private final boolean mCycleColor;
	private float mColorCounter = 0;

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		mPaint = paint;
		mFlashPaint = flashPaint;
		mCycleColor = cycleColor;
	}

	public void render(Canvas canvas, byte[] bytes, Rect rect) {
		if (mCycleColor) {
			mColorCounter += 0.03f;
			// Each channel is 127 times (sin + 1), so 0..254, at phases 0, 2 and 4 radians apart;
			// the three drift out of step as the counter grows by 0.03 a frame.
			mPaint.setColor(Color.argb(Color.alpha(mPaint.getColor()), wave(0), wave(2), wave(4)));
		}
		// Four floats per segment, as drawLines takes them; neighbouring segments share endpoints,
		// so they join. A single sample gives no segments and no beat.
		float[] points = new float[(bytes.length - 1) * 4];
		float middle = rect.height() / 2f;
		float loudest = 0;
		for (int i = 0; i < bytes.length - 1; i++) {
			points[i * 4] = rect.width() * i / (bytes.length - 1f);
			points[i * 4 + 1] = y(bytes[i], middle);
			points[i * 4 + 2] = rect.width() * (i + 1) / (bytes.length - 1f);
			points[i * 4 + 3] = y(bytes[i + 1], middle);
			// Only each segment's first sample is measured, so the last sample never counts toward
			// the beat.
			loudest = Math.max(loudest, Math.abs(points[i * 4 + 1] - middle));
		}
		canvas.drawLines(points, mPaint);
		// Beyond three quarters of full scale counts as a beat.
		if (loudest > middle * 3 / 4) {
			canvas.drawLines(points, mFlashPaint);
		}
	}

	/** Shifting by 128 turns the unsigned sample into a signed one around the middle. */
	private static float y(byte sample, float middle) {
		// Example: byte 140 is -116 signed, and adding 128 gives 12, so y = middle +
		// 12*middle/128, about 9% of the half-height from the middle; 250 gives 122, about 95%,
		// past the beat line.
		return middle + (byte) (sample + 128) * middle / 128;
	}

	private int wave(int phase) {
		return (int) (127 * (Math.sin(mColorCounter + phase) + 1));
	}
}
