/*
 * Shows a single button that starts the studio activity, and on creation asks for the microphone,
 * storage and media-audio permissions with request code 0. Nothing waits for the answer: the
 * button works at once, and the visualizer copes with a refusal on its own.
 */
package com.evrifen.djmusicmixer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The home screen: one button that opens the studio, and the run-time request for the dangerous
 * permissions the manifest lists (the visualizer's microphone, the picker's storage).
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button openStudio = new Button(this);
		openStudio.setText(R.string.open_studio);
		openStudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Main_dj_studio.class));
			}
		});
		setContentView(openStudio);
		requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_MEDIA_AUDIO }, 0);
	}
}
