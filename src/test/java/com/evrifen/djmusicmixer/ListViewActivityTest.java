/*
 * Puts one matching and one non-matching file in a nested folder of external storage, starts deck
 * B playing, and runs the Load B round trip three times. The round trips go through the studio's
 * result handling. A pick replaces deck B with a playing player on the chosen path. A back-out
 * leaves deck B's player object untouched. A delivered path that fails to open keeps the old deck
 * and shows the cannot_open toast.
 */
package com.evrifen.djmusicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A music file on storage, picked from the studio's Load B, becomes deck B's player. */
@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {

	@Test
	public void pickedFileBecomesTheDeckAndBackingOutChangesNothing() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Music/Set");
		folder.mkdirs();
		// The upper-case extension checks that the picker's match ignores case; notes.txt checks
		// that other files are left out.
		File song = new File(folder, "song.MP3");
		song.createNewFile();
		new File(folder, "notes.txt").createNewFile();
		Main_dj_studio studio = AppStartTest.startStudio().get();
		StudioTest.touch(studio, R.id.iv_playB);

		StudioTest.touch(studio, R.id.iv_loadB);
		Intent open = shadowOf(studio).getNextStartedActivityForResult().intent;
		ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class, open).setup().get();
		// One entry shows the scan reached the nested folder and kept only the song.
		assertEquals(1, picker.getListAdapter().getCount());
		shadowOf(picker.getListView()).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The studio's result handling runs as though the picker had returned.
		shadowOf(studio).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		MediaPlayer deck = Main_dj_studio.mPlayers[1];
		assertEquals(DataSource.toDataSource(song.getAbsolutePath()), ((ShadowMediaPlayer) shadowOf(deck)).getDataSource());
		// Deck B was playing before the load, and the player that replaced it plays too.
		assertTrue(deck.isPlaying());

		StudioTest.touch(studio, R.id.iv_loadB);
		open = shadowOf(studio).getNextStartedActivityForResult().intent;
		picker = Robolectric.buildActivity(ListViewActivity.class, open).setup().get();
		picker.onBackPressed();
		assertNull(shadowOf(picker).getResultIntent());
		// Back leaves no intent, so null is delivered with the picker's own result code.
		shadowOf(studio).receiveResult(open, shadowOf(picker).getResultCode(), null);
		assertSame(deck, Main_dj_studio.mPlayers[1]);
		assertTrue(deck.isPlaying());
		// goToSD ends false after the back-out round trip.
		assertFalse(studio.goToSD);

		// A file that cannot be opened leaves the deck on its track, and the user is told.
		ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException());
		// The host's part: like a device, a player that was given no source refuses prepare().
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		StudioTest.touch(studio, R.id.iv_loadB);
		open = shadowOf(studio).getNextStartedActivityForResult().intent;
		// The path is delivered directly, skipping the picker; the IOException registered for it
		// makes the new player's source fail.
		shadowOf(studio).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("url", song.getAbsolutePath()));
		assertSame(deck, Main_dj_studio.mPlayers[1]);
		assertTrue(deck.isPlaying());
		assertEquals(studio.getString(R.string.cannot_open), ShadowToast.getTextOfLatestToast());
	}
}
