/*
 * Plays a water sound in three parts (an intro clip, a looping middle, an ending clip) that one
 * image button toggles, and lets the user set the music stream volume with a seek bar. The three
 * MediaPlayers are built in onStart and released in onStop, so they exist only while the activity
 * is started. onClick chooses what to do from which player is playing, and onCompletion hands off
 * from the intro to the loop. refresh copies the system music volume into the seek bar and its
 * label after seek bar drags and hardware volume keys. The options menu opens a dialog whose
 * button opens a market search.
 */
package jp.co.lanmelia.android.watersound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Used both as the dialog id for showDialog and as the request code for the market intent.
	 */
	static final int MY_INTENT_BROWSER = 0;

	/**
	 * The three players stay null between onStop and the next onStart.
	 */
	private MediaPlayer mPlayStart = null;
	private MediaPlayer mPlayLoop = null;
	private MediaPlayer mPlayEnd = null;
	private ImageButton btnSound = null;
	private TextView txtMsg = null;
	private TextView txtVol = null;
	private AudioManager mAudio;
	private SeekBar mSbVol;
	private TextView mTvVol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面設定
		setContentView(R.layout.main);

		// View読み込み
		btnSound = findViewById(R.id.btnSound);
		btnSound.setOnClickListener(this);

		txtMsg = findViewById(R.id.txtMsg);
		txtVol = findViewById(R.id.txtVol);

		// 初期メッセージ表示
		txtMsg.setText(R.string.main_activity_start_operation_text);

		txtVol.setText(R.string.Volume);
		mAudio = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		mSbVol = findViewById(R.id.sbVol);
		// The bar's maximum equals the stream's maximum, so progress maps directly to a volume
		// index; with a maximum of 15, progress 15 means full volume.
		mSbVol.setMax(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mTvVol = findViewById(R.id.tvVol);
		mSbVol.setOnSeekBarChangeListener(this);

		// 音量情報更新
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// MediaPlayer作成
		mPlayStart = MediaPlayer.create(this, R.raw.start);
		mPlayLoop = MediaPlayer.create(this, R.raw.loop);
		mPlayEnd = MediaPlayer.create(this, R.raw.end);

		// 初期メッセージ表示
		txtMsg.setText(R.string.main_activity_start_operation_text);

		mPlayStart.setOnCompletionListener(this);
		mPlayLoop.setOnCompletionListener(this);
		mPlayEnd.setOnCompletionListener(this);

		// The middle part repeats until the button is pressed, and the ending plays once.
		mPlayLoop.setLooping(true);
		mPlayEnd.setLooping(false);
	}

	@Override
	public void onStop() {
		super.onStop();

		// 停止及びリソースの解放
		if (mPlayStart != null) {
			if (mPlayStart.isPlaying()) {
				mPlayStart.stop();
			}
			mPlayStart.release();
			mPlayStart = null;
		}

		if (mPlayLoop != null) {
			if (mPlayLoop.isPlaying()) {
				mPlayLoop.stop();
			}
			mPlayLoop.release();
			mPlayLoop = null;
		}

		if (mPlayEnd != null) {
			if (mPlayEnd.isPlaying()) {
				mPlayEnd.stop();
			}
			mPlayEnd.release();
			mPlayEnd = null;
		}
	}

	public void onClick(View v) {
		// The loop is checked first. If the loop or the intro is playing, it is paused and the
		// ending starts from the beginning; otherwise the intro starts.
		if (mPlayLoop.isPlaying()) {
			txtMsg.setText(R.string.main_activity_start_operation_text);

			mPlayLoop.pause();
			mPlayEnd.seekTo(0);
			mPlayEnd.start();
		} else if (mPlayStart.isPlaying()) {
			txtMsg.setText(R.string.main_activity_start_operation_text);

			mPlayStart.pause();
			mPlayEnd.seekTo(0);
			mPlayEnd.start();
		} else {
			txtMsg.setText(R.string.main_activity_end_operation_text);

			// Rewinding is needed because a paused or finished player keeps its position.
			mPlayStart.seekTo(0);
			mPlayStart.start();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// Only the intro's completion starts the loop; when the ending finishes, nothing happens
		// and the next click starts the intro again.
		if (mp.equals(mPlayStart)) {
			mPlayLoop.seekTo(0);
			mPlayLoop.start();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.d(getPackageName(), "arg0:" + seekBar.getId() + "arg1:" + progress
				+ ", arg2:" + fromUser);
		// refresh() calls setProgress, which fires this callback with fromUser false, so the check
		// keeps that update from setting the volume again.
		if (fromUser == true) {

			switch (seekBar.getId()) {
			case R.id.sbVol:
				// Flag 0 changes the volume without showing the system volume panel.
				mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				break;
			}

			refresh();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = super.onKeyUp(keyCode, event);

		// Volume keys change the stream outside the seek bar, so the display is refreshed after
		// they are released.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			refresh();
		}
		return ret;
	}

	private void refresh() {
		int vol = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		mSbVol.setProgress(vol);
		mTvVol.setText(String.valueOf(vol));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// For unknown ids the base class result is returned unchanged.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case MY_INTENT_BROWSER:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_dialog, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.icon);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setView(view);
			dialogBuilder.setPositiveButton("OtherApplications",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent_browser = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://search?q=pub:Sample Developer"));
							// The result of this request is not handled anywhere in this activity.
							startActivityForResult(intent_browser, MY_INTENT_BROWSER);
						}
					});
			dialog = dialogBuilder.create();
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than menu1 return false so that other handlers can process them.
		boolean ret = false;
		// メニューアイテムのどれが選択されたかで処理を分ける
		switch (item.getItemId()) {
		case R.id.menu1:
			showDialog(MY_INTENT_BROWSER);
			ret = true;
			break;
		}
		return ret;
	}

}
