/*
 * link creates a Visualizer on session 0 and registers a listener that stores each captured
 * waveform and invalidates the view. onDraw then passes that latest array and the view's bounds to
 * every renderer, in list order. link must run before any capture, and release frees the
 * Visualizer. Until the first capture onDraw draws nothing; after clearRenderers the view stays
 * blank while capture goes on.
 */
package com.evrifen.djmusicmixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Captures the waveform of the output mix (session 0, so both decks and the loops show, and a
 * deck's new player needs no re-linking) and draws it with each renderer handed to it.
 */
public class VisualizerView extends View {
	private final ArrayList<LineRenderer> mRenderers = new ArrayList<LineRenderer>();
	private final Rect mRect = new Rect();
	/**
	 * Replaced, not copied, on each capture; the latest array stays for redraws between captures.
	 */
	private byte[] mBytes;
	Visualizer mVisualizer;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void link() {
		try {
			mVisualizer = new Visualizer(0);
		} catch (RuntimeException e) {
			// Thrown when the microphone permission was refused: the studio works on without it.
			Log.e("myLogs", "no visualizer", e);
			return;
		}
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mBytes = bytes;
				invalidate();
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
		mVisualizer.setEnabled(true);
	}

	public void release() {
		// Null when link failed or was never called, so release then does nothing.
		if (mVisualizer != null) {
			mVisualizer.release();
		}
	}

	public void addRenderer(LineRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void clearRenderers() {
		mRenderers.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null) {
			return;
		}
		// Reused each frame, so drawing allocates no Rect.
		mRect.set(0, 0, getWidth(), getHeight());
		for (LineRenderer renderer : mRenderers) {
			renderer.render(canvas, mBytes, mRect);
		}
	}
}
