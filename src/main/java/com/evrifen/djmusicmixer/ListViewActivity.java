/*
 * Walks external storage recursively on creation and collects the absolute path of each file whose
 * lowercased name ends in a listed audio extension. The list shows that same array. A click
 * returns the path at the clicked position, so list order and paths order always match; that order
 * follows what listFiles yields.
 */
package com.evrifen.djmusicmixer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the music files found in the folders of external storage. A tapped file is returned to
 * the studio as the "url" extra, its absolute path; backing out returns no data.
 */
public class ListViewActivity extends ListActivity {
	final ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMusic(Environment.getExternalStorageDirectory());
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, paths));
	}

	private void addMusic(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be read, which is skipped rather than
		// ending the scan.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addMusic(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(mp3|wav|ogg|m4a|aac|flac|mid)")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("url", paths.get(position)));
		finish();
	}
}
