/*
 * Runs a two-deck DJ mixer screen. Two looping MediaPlayers in mPlayers act as decks A and B, six
 * looping players in mPlayerLoop are switched on and off by pads, and three SoundPools play
 * scratch and effect one-shots. init builds all players and views and registers this activity as
 * the touch and seek-bar listener, so onTouch and onProgressChanged dispatch by view id to play,
 * stop, sync, loadSD and the volume methods. Deck gain comes from the crossfader and the per-deck
 * level bars through one rule shared by cross_volume, level_volume and setCurrentVolume. The
 * goToSD flag is set before the file picker or equalizer opens so onPause keeps playback running,
 * and onActivityResult swaps the chosen file into the deck recorded in index.
 */
package com.evrifen.djmusicmixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;

public class Main_dj_studio extends Activity implements SoundPool.OnLoadCompleteListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "DJ Mix InApp";
	/**
	 * Prefix for the extra key under which eqA and eqB pass a deck's audio session id; it is
	 * assigned outside this class.
	 */
	public static String pack;
	static final int LOOP_COUNT = 6;
	static final int SOUNDS_COUNT = 2;
	final int[] GUI1ID = new int[] { R.drawable.record1, R.drawable.record2,
			R.drawable.bg1 };
	/**
	 * sp and sp2 each hold one scratch sample for the left and right record, and spFX holds the
	 * selected effect; each pool is built with a single stream, so a new play on a pool can cut
	 * off the sound it is still playing.
	 */
	SoundPool sp, sp2, spFX;
	String[] mFx;
	String[] mMusic;
	final private String LOG_TAG = "myLogs";
	int leftscratch;
	int rightscratch;
	AudioManager mAudioManager;
	int maxVolume;
	int maxCrossVolume;
	/**
	 * FX is the sound ID of the selected effect inside spFX; streamFX is the stream ID returned by
	 * the last btn_fx play, which the pitch bar and the effect switches rescale, and it stays 0
	 * until the first play.
	 */
	int FX;
	int streamFX;
	MediaPlayer mpFX;
	Animation rotateA;
	Animation rotateB;
	ImageView ivLoadLeft;
	ImageView ivLoadRight;
	ImageView ivPlayLeft;
	ImageView ivPlayRight;
	ImageView ivStopLeft;
	ImageView ivStopRight;
	ImageView ivRecordLeft;
	ImageView ivRecordRight;
	ImageView ivFxLeft;
	ImageView ivFxRight;
	ImageView[] changingGUI = new ImageView[2];
	final int[] changingGUIID = new int[] { R.id.iv_record1, R.id.iv_record2 };
	/**
	 * iv_fx_left and iv_fx_right wrap this index within mFx, and the same index picks the resource
	 * from fxId, so the fx_array names must line up with fxId and be no more numerous.
	 */
	int currentFX = 0;
	/**
	 * Per-deck index into sounds_id, chosen in the loadMusic list.
	 */
	int[] currentMusic = new int[SOUNDS_COUNT];
	Button btnFx;
	ImageView btnSync;
	SeekBar sbCrossVolume;
	SeekBar sbVolumeA;
	SeekBar sbVolumeB;
	SeekBar sbPitchFX;
	private Equalizer mEqualizer;
	final int[] fxId = { R.raw.fx1, R.raw.fx2, R.raw.fx3, R.raw.fx4,
			R.raw.fx5, R.raw.fx6, R.raw.fx7, R.raw.fx8, R.raw.fx9, R.raw.fx10,
			R.raw.fx11, R.raw.fx12, R.raw.fx13, R.raw.fx14 };
	private Button mShowButton;
	int mNumberOfBands;
	/**
	 * True while the file picker or equalizer is in front, so onPause leaves decks and loops
	 * playing; onActivityResult sets it back to false.
	 */
	boolean goToSD = false;
	private String url;
	/**
	 * Deck (0 or 1) that loadSD is filling; onActivityResult replaces mPlayers[index].
	 */
	int index = 0;
	boolean isDefaultPreset = true;
	boolean isDefaultSkin = true;
	LinearLayout backLayout;
	VisualizerView mVisualizerView;
	/**
	 * Set by onPause for each loop it paused so onResume restarts only those; playflag does the
	 * same for the decks.
	 */
	static boolean[] loopflag = new boolean[LOOP_COUNT];
	ImageView[] ivLoop = new ImageView[LOOP_COUNT];
	final int[] ivLoopID = new int[] { R.id.iv_loop1, R.id.iv_loop2,
			R.id.iv_loop3, R.id.iv_loop4, R.id.iv_loop5, R.id.iv_loop6 };
	ImageView[] iv_btns = new ImageView[2];
	final int[] loopSoundID = new int[] { R.raw.loop10, R.raw.loop11,
			R.raw.loop12, R.raw.loop7, R.raw.loop8, R.raw.loop9 };

	/**
	 * Index j plays loopSoundID[j] and is switched by the pad ivLoopID[j]; all three arrays must
	 * keep LOOP_COUNT entries in the same order.
	 */
	static MediaPlayer[] mPlayerLoop = new MediaPlayer[LOOP_COUNT];
	/**
	 * Static, so the arrays are shared by every instance of this activity; init calls releaseMP
	 * before filling them so players left by an earlier instance are released.
	 */
	static MediaPlayer[] mPlayers = new MediaPlayer[SOUNDS_COUNT];
	static boolean[] playflag = new boolean[SOUNDS_COUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.new_dj_studio);
		// init looks up views by id, so it must run after the layout is set.
		init();
	}

	/**
	 * Opens the equalizer on deck A's audio session; with goToSD set, onPause leaves the decks
	 * running while that screen is in front.
	 */
	public void eqA(View v) {
		Intent i = new Intent(this, EqualizerView.class);
		i.putExtra(pack + "audioSessionId", mPlayers[0].getAudioSessionId());
		goToSD = true;
		Log.d(LOG_TAG, "id = " + mPlayers[0].getAudioSessionId());
		startActivityForResult(i, 1);
	}

	/**
	 * Same as eqA but for deck B's audio session.
	 */
	public void eqB(View v) {
		Intent i = new Intent(this, EqualizerView.class);
		i.putExtra(pack + "audioSessionId", mPlayers[1].getAudioSessionId());
		goToSD = true;
		Log.d(LOG_TAG, "id = " + mPlayers[1].getAudioSessionId());
		startActivityForResult(i, 1);
	}

	/**
	 * Sends a store link built from this package name as plain text to an app that handles
	 * ACTION_SEND.
	 */
	public void share(View view) {
		String text = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);

	}

	/**
	 * Releases each deck, effect and loop player and nulls its slot, so a second call skips it; an
	 * exception on one player is printed and the loop continues with the next.
	 */
	private void releaseMP() {

		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i] != null) {
				try {
					mPlayers[i].release();
					mPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (mpFX != null) {
			try {
				mpFX.release();
				mpFX = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mPlayerLoop.length; i++) {
			if (mPlayerLoop[i] != null) {
				try {
					mPlayerLoop[i].release();
					mPlayerLoop[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same release-and-null pattern as releaseMP, limited to the loop players.
	 */
	private void releaseMPLoops() {
		for (int i = 0; i < mPlayerLoop.length; i++) {
			if (mPlayerLoop[i] != null) {
				try {
					mPlayerLoop[i].release();
					mPlayerLoop[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void init() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The player arrays are static, so this releases any players an earlier instance left
		// before new ones are created.
		releaseMP();
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sp.setOnLoadCompleteListener(this);
		sp2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sp2.setOnLoadCompleteListener(this);
		spFX = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		spFX.setOnLoadCompleteListener(this);
		// The first effect is loaded to match currentFX starting at 0.
		FX = spFX.load(this, R.raw.fx1, 1);
		leftscratch = sp.load(this, R.raw.scratch3, 1);
		rightscratch = sp2.load(this, R.raw.scratch4, 1);
		rotateA = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotateB = AnimationUtils.loadAnimation(this, R.anim.rotate);
		mpFX = MediaPlayer.create(this, fxId[0]);

		mFx = getResources().getStringArray(R.array.fx_array);
		mMusic = getResources().getStringArray(R.array.music_array);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, maxVolume 15 gives 31.
		maxCrossVolume = maxVolume * 2 + 1;
		// Cleared so stale flags from an earlier instance do not restart loops in onResume.
		Arrays.fill(loopflag, false);
		for (int i = 0; i < mPlayers.length; i++) {
			// MediaPlayer.create returns an already prepared player, so play can call start on it
			// directly.
			mPlayers[i] = MediaPlayer.create(this, sounds_id[i]);
			mPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayers[i].setLooping(true);

		}
		for (int i = 0; i < mPlayerLoop.length; i++) {
			mPlayerLoop[i] = MediaPlayer.create(this, loopSoundID[i]);
			mPlayerLoop[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayerLoop[i].setLooping(true);

		}
		// An Equalizer on deck A's session is created here to read how many bands the device
		// offers.
		mEqualizer = new Equalizer(0, mPlayers[0].getAudioSessionId());
		mNumberOfBands = mEqualizer.getNumberOfBands();
		Log.d(LOG_TAG, "mn " + mNumberOfBands);
		// the equalizer screen only supports five bands
		if (mNumberOfBands != 5) {
			ImageView btn1 = findViewById(R.id.btn_eqB);
			ImageView btn2 = findViewById(R.id.btn_eqA);
			btn2.setVisibility(View.INVISIBLE);
			btn1.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < ivLoop.length; i++) {
			ivLoop[i] = findViewById(ivLoopID[i]);
			ivLoop[i].setOnTouchListener(this);
		}
		ivFxLeft = findViewById(R.id.iv_fx_left);
		ivFxRight = findViewById(R.id.iv_fx_right);
		ivLoadLeft = findViewById(R.id.iv_loadA);
		ivLoadRight = findViewById(R.id.iv_loadB);
		ivPlayLeft = findViewById(R.id.iv_playA);
		ivPlayRight = findViewById(R.id.iv_playB);
		ivStopLeft = findViewById(R.id.iv_stopA);
		ivStopRight = findViewById(R.id.iv_stopB);
		ivRecordLeft = findViewById(R.id.iv_record1);
		ivRecordRight = findViewById(R.id.iv_record2);
		btnFx = findViewById(R.id.btn_fx);
		btnSync = findViewById(R.id.btn_sync);

		ivFxLeft.setOnTouchListener(this);
		ivFxRight.setOnTouchListener(this);
		ivLoadLeft.setOnTouchListener(this);
		ivLoadRight.setOnTouchListener(this);
		ivPlayLeft.setOnTouchListener(this);
		ivPlayRight.setOnTouchListener(this);
		ivStopLeft.setOnTouchListener(this);
		ivStopRight.setOnTouchListener(this);
		ivRecordLeft.setOnTouchListener(this);
		ivRecordRight.setOnTouchListener(this);
		btnFx.setOnTouchListener(this);
		btnSync.setOnTouchListener(this);
		sbCrossVolume = findViewById(R.id.sb_AB_volume);
		sbVolumeA = findViewById(R.id.sb_levelA_volume);
		sbVolumeB = findViewById(R.id.sb_levelB_volume);
		sbPitchFX = findViewById(R.id.sb_pitch_fx);
		// Listeners are attached only after these setProgress calls, so the starting values do not
		// pass through onProgressChanged; setCurrentVolume applies them explicitly below.
		sbVolumeA.setMax(maxVolume);
		sbVolumeB.setMax(maxVolume);
		sbCrossVolume.setMax(100);
		sbCrossVolume.setProgress(50);
		// With maxVolume 15, deck A starts at (int) 12.75 = 12 and deck B at (int) 2.25 = 2.
		sbVolumeA.setProgress((int) (maxVolume * 0.85f));
		sbVolumeB.setProgress((int) (maxVolume * 0.15f));
		sbCrossVolume.setOnSeekBarChangeListener(this);
		sbVolumeA.setOnSeekBarChangeListener(this);
		sbVolumeB.setOnSeekBarChangeListener(this);
		sbPitchFX.setOnSeekBarChangeListener(this);
		setCurrentVolume(0);
		setCurrentVolume(1);
		// Cleared for the same reason as loopflag above.
		Arrays.fill(playflag, false);
		backLayout = findViewById(R.id.back_layout);
		for (int i = 0; i < changingGUI.length; i++) {
			changingGUI[i] = findViewById(changingGUIID[i]);
		}
		mVisualizerView = findViewById(R.id.visualizer);
		mVisualizerView.link();

	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires for user drags and for programmatic setProgress calls alike.
		switch (seekBar.getId()) {
		case R.id.sb_AB_volume:
			cross_volume(progress);
			break;
		case R.id.sb_levelA_volume:
			level_volume(progress, 0);
			break;
		case R.id.sb_levelB_volume:
			level_volume(progress, 1);
			break;
		case R.id.sb_pitch_fx:
			// Pitch rate is progress * 2 / 100: progress 50 gives 1.0 and 25 gives 0.5; it applies
			// to the stream of the last effect played.
			spFX.setRate(streamFX, (float) (0.0 + progress * 2.0 / 100.0));
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Gain rule: with x = crossfader / 100 and level = bar / maxVolume, deck A gets (0.75 - x) *
	 * levelA and deck B gets x * levelB. For example, crossfader 50, maxVolume 15, A at 12 and B
	 * at 2 give A = 0.25 * 0.8 = 0.2 and B = 0.5 * 0.133 ≈ 0.067. The loop players are not
	 * touched.
	 */
	private void cross_volume(int progress) {

		float currentLevelA = (float) sbVolumeA.getProgress() / maxVolume;
		float currentLevelB = (float) sbVolumeB.getProgress() / maxVolume;
		float currentProgress = (float) (progress) / 100;
		for (int i = 0; i < mPlayers.length; i++) {

			if (!mPlayers[i].isPlaying()) {

				switch (i) {
				case 0:
					float max0volume = (float) (0.75 - currentProgress);
					mPlayers[i].setVolume(max0volume * currentLevelA,
							max0volume * currentLevelA);
					break;
				case 1:
					mPlayers[i].setVolume(currentProgress * currentLevelB,
							currentProgress * currentLevelB);
					break;
				}

			} else {

				// A playing deck is paused around setVolume and started again, matching
				// setCurrentVolume.
				mPlayers[i].pause();
				switch (i) {
				case 0:
					float max0volume = (float) (0.75 - currentProgress);
					mPlayers[i].setVolume(max0volume * currentLevelA,
							max0volume * currentLevelA);
					break;
				case 1:
					mPlayers[i].setVolume(currentProgress * currentLevelB,
							currentProgress * currentLevelB);
					break;
				}
				mPlayers[i].start();
			}

		}
	}

	/**
	 * Uses the same gain rule as cross_volume, but takes the level from the new progress directly:
	 * deck A gets (0.75 - x) * progress / maxVolume and deck B gets x * progress / maxVolume.
	 */
	private void level_volume(int progress, int sound) {

		float currentLevel = progress;
		float currentProgress = (float) sbCrossVolume.getProgress() / 100;
		if (mPlayers[sound].isPlaying()) {
			mPlayers[sound].pause();
			switch (sound) {

			case 0:
				float max0volume = (float) ((0.75 - currentProgress) * currentLevel);
				mPlayers[sound].setVolume(max0volume / maxVolume, max0volume
						/ maxVolume);
				break;
			case 1:
				mPlayers[sound].setVolume(currentProgress * currentLevel
						/ maxVolume, currentProgress * currentLevel / maxVolume);
				break;
			}
			mPlayers[sound].start();
		} else {
			switch (sound) {
			case 0:
				float max0volume = (float) ((0.75 - currentProgress) * currentLevel);
				mPlayers[sound].setVolume(max0volume / maxVolume, max0volume
						/ maxVolume);
				break;
			case 1:
				mPlayers[sound].setVolume(currentProgress * currentLevel
						/ maxVolume, currentProgress * currentLevel / maxVolume);
				break;
			}

		}
	}

	/**
	 * Sets the system music-stream volume straight to progress; flags 0 means no system volume
	 * panel is shown.
	 */
	private void master_volume(int progress) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		changeVolume();

	}

	/**
	 * Reassigns STREAM_MUSIC to both decks, pausing and restarting any deck that is playing.
	 */
	private void changeVolume() {

		for (int i = 0; i < mPlayers.length; i++) {

			if (mPlayers[i].isPlaying()) {
				mPlayers[i].pause();
				mPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayers[i].start();
			} else {
				mPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

		}

	}


	/**
	 * Built-in deck tracks; init gives deck i sounds_id[i], and loadMusic picks by currentMusic.
	 */
	int sounds_id[] = new int[] { R.raw.record1_beat,
			R.raw.record2_beat };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every control reacts only on press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Checked for every touched view, and only the pad whose id matches toggles. Stopping
			// seeks to 0, so the next start begins at the top of the loop. The switch below still
			// runs, but none of its cases match a pad id.
			for (int j = 0; j < LOOP_COUNT; j++) {
				if (v.getId() == ivLoopID[j]) {
					if (mPlayerLoop[j].isPlaying()) {
						ivLoop[j].setImageResource(R.drawable.btn_loop_off);
						if (mPlayerLoop[j].isPlaying()) {
							mPlayerLoop[j].pause();
							mPlayerLoop[j].seekTo(0);
						}
					} else {
						ivLoop[j].setImageResource(R.drawable.btn_loop_on);
						if (!mPlayerLoop[j].isPlaying()) {
							mPlayerLoop[j].start();
						}
					}
				}
			}
			// Returning false at the end lets the view's own touch handling run as well.
			switch (v.getId()) {

			case R.id.iv_loadA:
				loadSD(0);
				break;
			case R.id.iv_loadB:
				loadSD(1);
				break;
			case R.id.iv_playA:
				play(R.id.iv_playA, 0);
				break;
			case R.id.iv_playB:
				play(R.id.iv_playB, 1);
				break;
			case R.id.iv_stopA:
				stop(R.id.iv_playA, 0);
				break;
			case R.id.iv_stopB:
				stop(R.id.iv_playB, 1);
				break;

			case R.id.iv_record1:
				if (mPlayers[0].isPlaying()) {
					// A scratch plays only while that deck is running, at rate 0.75 so the sample
					// sounds slower than recorded.
					sp.play(leftscratch, 0.75f, 0.75f, 0, 0, 0.75f);
				}
				break;

			case R.id.iv_record2:
				if (mPlayers[1].isPlaying()) {
					sp2.play(rightscratch, 0.75f, 0.75f, 0, 0, 0.75f);
				}
				break;
			case R.id.iv_fx_left:
				// Stepping left from 0 wraps to the last effect; with 14 names, 0 becomes 13.
				if (currentFX > 0) {
					currentFX--;

				} else {
					currentFX = mFx.length - 1;
				}
				btnFx.setText(mFx[currentFX]);
				// Each switch unloads the previous effect and loads the chosen one into spFX, and FX
				// then holds the new sound ID that btn_fx plays.
				spFX.unload(FX);
				FX = spFX.load(this, fxId[currentFX], 1);
				spFX.setRate(streamFX, (float) (0.0 + sbPitchFX.getProgress() * 2.0 / 100.0));
				break;

			case R.id.iv_fx_right:
				// Stepping right from the last effect wraps to 0.
				if (currentFX < mFx.length - 1) {
					currentFX++;

				} else {
					currentFX = 0;
				}

				btnFx.setText(mFx[currentFX]);
				spFX.unload(FX);
				FX = spFX.load(this, fxId[currentFX], 1);
				spFX.setRate(streamFX, (float) (0.0 + sbPitchFX.getProgress() * 2.0 / 100.0));

				break;
			case R.id.btn_fx:

				// Rate is 0.01 + progress * 2 / 100: progress 50 gives 1.01 and 0 gives 0.01. The
				// returned stream ID is kept for later setRate calls.
				streamFX = spFX.play(FX, 0.75f, 0.75f, 0, 0, (float) (0.01 + sbPitchFX.getProgress() * 2.0 / 100.0));
				break;
			case R.id.btn_sync:
				sync();

				break;

			}

		}
		return false;
	}

	/**
	 * Pauses and rewinds every deck and loop that is playing, then restarts loops first and decks
	 * second, so all of them start again from position 0 close together; players that were stopped
	 * stay stopped.
	 */
	private void sync() {
		boolean[] playM = new boolean[SOUNDS_COUNT];
		boolean[] playL = new boolean[LOOP_COUNT];
		Arrays.fill(playL, false);
		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i].isPlaying()) {
				mPlayers[i].pause();
				mPlayers[i].seekTo(0);
				playM[i] = true;
			}
		}
		for (int j = 0; j < mPlayerLoop.length; j++) {
			if (mPlayerLoop[j].isPlaying()) {
				mPlayerLoop[j].pause();
				mPlayerLoop[j].seekTo(0);
				playL[j] = true;
			}
		}
		for (int i = 0; i < mPlayerLoop.length; i++) {
			if (playL[i]) {
				mPlayerLoop[i].start();
			}
		}
		for (int i = 0; i < mPlayers.length; i++) {
			if (playM[i]) {
				mPlayers[i].start();
			}
		}

	}

	/**
	 * Shows a single-choice list of built-in tracks; OK replaces the deck's player with the chosen
	 * one.
	 */
	private void loadMusic(int v, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.music)
				.setCancelable(false)
				.setNeutralButton(R.string.back, new BackButtonListener())
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The play state is read before release so the new player resumes
								// if the old one was running.
								boolean play = mPlayers[index].isPlaying();
								mPlayers[index].release();

								mPlayers[index] = MediaPlayer.create(
										Main_dj_studio.this,
										sounds_id[currentMusic[index]]);
								mPlayers[index].setLooping(true);
								setCurrentVolume(index);
								if (play) {
									mPlayers[index].start();
								}
								dialog.cancel();

							}

						})
				.setSingleChoiceItems(mMusic, currentMusic[index],
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (index == 0) {
									currentMusic[index] = which;
								} else {
									// Deck 1 choices are offset by half of sounds_id; with its 2
									// entries the offset is 1, so choice 0 maps to index 1.
									currentMusic[index] = (sounds_id.length / 2)
											+ which;
								}

							}
						});

		builder.show();

	}

	/**
	 * Closes the dialog without replacing the player.
	 */
	class BackButtonListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {

			dialog.cancel();

		}
	}

	/**
	 * Acts only on a playing deck: it pauses, rewinds to 0, resets the play button icon and stops
	 * the record spin. A paused deck keeps its position.
	 */
	private void stop(int playButtonId, int deck) {

		ImageView playButton = findViewById(playButtonId);
		if (mPlayers[deck].isPlaying()) {
			mPlayers[deck].pause();
			mPlayers[deck].seekTo(0);
			playButton.setImageResource(R.drawable.s_play);
			switch (deck) {
			case (0):
				rotateA.cancel();
				break;
			case (1):
				rotateB.cancel();
				break;
			}

		}
	}

	/**
	 * Toggles the deck: if playing it pauses, shows the play icon and cancels the spin; otherwise
	 * it starts, shows the pause icon and spins that record.
	 */
	private void play(int playButtonId, int deck) {

		ImageView playButton = findViewById(playButtonId);
		if (mPlayers[deck].isPlaying()) {
			mPlayers[deck].pause();
			playButton.setImageResource(R.drawable.s_play);
			switch (deck) {
			case (0):
				rotateA.cancel();
				break;
			case (1):
				rotateB.cancel();
				break;
			}

		} else {
			mPlayers[deck].start();
			playButton.setImageResource(R.drawable.s_pause);
			switch (deck) {
			case (0):
				ivRecordLeft.startAnimation(rotateA);
				break;
			case (1):
				ivRecordRight.startAnimation(rotateB);
				break;
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Returns to MainActivity as a fresh task, clearing this screen from the back stack.
		Intent intent = new Intent(Main_dj_studio.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	@Override
	protected void onPause() {
		for (int i = 0; i < mPlayers.length; i++) {
			// When goToSD is false, each playing deck and loop is paused and flagged so onResume
			// can restart it.
			if (!goToSD) {
				if (mPlayers[i].isPlaying()) {
					mPlayers[i].pause();
					playflag[i] = true;
				}
			}
		}
		for (int i = 0; i < mPlayerLoop.length; i++) {
			if (!goToSD) {
				if (mPlayerLoop[i].isPlaying()) {
					mPlayerLoop[i].pause();
					loopflag[i] = true;
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only the players flagged by onPause and clears each flag so it is not acted on
		// twice.
		for (int i = 0; i < mPlayers.length; i++) {
			if (playflag[i]) {
				mPlayers[i].start();
				playflag[i] = false;
			}
		}
		for (int i = 0; i < mPlayerLoop.length; i++) {
			if (loopflag[i]) {
				mPlayerLoop[i].start();
				loopflag[i] = false;
			}
		}

	}

	/**
	 * Finishes the activity on the positive button and only closes the dialog on the negative one.
	 */
	class ExitDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		}
	}

	DialogInterface.OnClickListener myClickListener = new ExitDialogListener();

	@Override
	protected void onDestroy() {
		// Releases the players first, then the SoundPools, the equalizer and the visualizer.
		releaseMP();
		sp.release();
		sp2.release();
		spFX.release();
		mEqualizer.release();
		mVisualizerView.release();
		super.onDestroy();
	}

	private void loadSD(int deck) {
		// The result arrives after this method returns, so index holds the deck by the time
		// onActivityResult reads it.
		goToSD = true;
		startActivityForResult(new Intent(this, ListViewActivity.class), 1);
		index = deck;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent means no file came back, so only the flag is cleared and the deck is left
		// as it was.
		if (data != null) {
			goToSD = false;
			url = data.getStringExtra("url");
			boolean play = mPlayers[index].isPlaying();
			MediaPlayer previous = mPlayers[index];
			// A new player is built beside the old one, which stays in previous until the file has
			// prepared.
			mPlayers[index] = new MediaPlayer();

			try {
				mPlayers[index].setDataSource(url);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The stream type is set before prepare.
			mPlayers[index].setAudioStreamType(AudioManager.STREAM_MUSIC);

			boolean prepared = false;
			try {
				mPlayers[index].prepare();
				prepared = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A file that cannot be opened or prepared leaves the deck on the track it had.
			if (!prepared) {
				mPlayers[index].release();
				mPlayers[index] = previous;
				Toast.makeText(this, R.string.cannot_open, Toast.LENGTH_SHORT).show();
				return;
			}
			// The old player is stopped and released only after the new one is ready.
			MPrelease(previous);
			mPlayers[index].setLooping(true);
			// Applies the current crossfader and level gains to the new player.
			setCurrentVolume(index);
			if (play) {
				mPlayers[index].start();
			}
		} else {
			goToSD = false;

		}

	}

	/**
	 * Stops and releases a player; null is ignored and any exception is printed.
	 */
	private void MPrelease(MediaPlayer med) {
		if (med != null) {
			try {
				if (med.isPlaying()) {
					med.setLooping(false);
				}
				med.stop();
				med.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same gain rule as cross_volume. A playing deck is paused around setVolume and then restarted.
	 */
	private void setCurrentVolume(int sound) {
		float currentProgress = (float) sbCrossVolume.getProgress() / 100;
		float currentLevelA = (float) sbVolumeA.getProgress() / maxVolume;
		float currentLevelB = (float) sbVolumeB.getProgress() / maxVolume;

		if (mPlayers[sound].isPlaying()) {
			mPlayers[sound].pause();

			switch (sound) {

			case 0:
				float max0volume = (float) (0.75 - currentProgress);
				mPlayers[sound].setVolume(max0volume * currentLevelA,
						max0volume * currentLevelA);
				break;
			case 1:
				mPlayers[sound].setVolume(currentProgress * currentLevelB,
						currentProgress * currentLevelB);
				break;
			}

			mPlayers[sound].start();

		} else {
			switch (sound) {

			case 0:
				float max0volume = (float) (0.75 - currentProgress);
				mPlayers[sound].setVolume(max0volume * currentLevelA,
						max0volume * currentLevelA);
				break;
			case 1:
				mPlayers[sound].setVolume(currentProgress * currentLevelB,
						currentProgress * currentLevelB);
				break;
			}

		}

	}

	/**
	 * Builds a LineRenderer with a thick, semi-transparent blue paint and a thin white paint and
	 * adds it to the visualizer; each call adds one more renderer.
	 */
	private void addLineRenderer(int val) {
		Paint paintNormal = new Paint();
		paintNormal.setStrokeWidth(5f);
		paintNormal.setAntiAlias(true);
		paintNormal.setColor(Color.argb(88, 0, 128, 255));
		Paint paintSelected = new Paint();
		paintSelected.setStrokeWidth(0.1f);
		paintSelected.setAntiAlias(true);
		paintSelected.setColor(Color.argb(188, 255, 255, 255));
		LineRenderer renderer = new LineRenderer(paintNormal, paintSelected, true);
		mVisualizerView.addRenderer(renderer);
	}

	public void linePressed(View v) {

		// Two renderers are added on each press.
		addLineRenderer(1);
		addLineRenderer(2);
	}

	public void clearPressed(View v) {
		// Removes every renderer from the visualizer.
		mVisualizerView.clearRenderers();

	}




}
