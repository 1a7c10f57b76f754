/*
 * Drives MainActivity through Robolectric shadows to check its behaviour. This covers the start,
 * loop and end clips switched by taps, the volume bar kept in step with the music stream, the
 * publisher dialog, and releasing the players on stop. Each test starts from a fresh activity
 * built by Launch.start() in setUp. Each test reads the private player fields by reflection and
 * moves the main looper's clock to let clips finish.
 */
package jp.co.lanmelia.android.watersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private AudioManager audio;
	private SeekBar sbVol;

	@Before
	public void setUp() {
		controller = Launch.start();
		activity = controller.get();
		audio = (AudioManager) activity.getSystemService(MainActivity.AUDIO_SERVICE);
		sbVol = activity.findViewById(R.id.sbVol);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MediaPlayer player(String field) {
		// The field names are the activity's own private fields, so renaming them there breaks
		// these lookups at run time and not at compile time.
		return ReflectionHelpers.getField(activity, field);
	}

	private void tap() {
		activity.findViewById(R.id.btnSound).performClick();
	}

	private void play(long ms) {
		// Moving the main looper's clock forward is what lets the shadow players reach completion
		// and fire their listeners.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launchShowsStartTextAndStreamVolume() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// setUp runs again after the volume change, so a fresh activity reads 4 at launch.
		setUp();
		assertEquals(activity.getString(R.string.main_activity_start_operation_text), text(R.id.txtMsg));
		assertEquals("Volume", text(R.id.txtVol));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sbVol.getMax());
		assertEquals(4, sbVol.getProgress());
		assertEquals("4", text(R.id.tvVol));
	}

	@Test
	public void tapPlaysStartThenLoopAndTapDuringLoopPlaysEnd() {
		tap();
		assertTrue(player("mPlayStart").isPlaying());
		assertEquals(activity.getString(R.string.main_activity_end_operation_text), text(R.id.txtMsg));

		// 4000 ms is well past the 1000 ms start clip, so its completion has started the loop,
		// which is still playing.
		play(4 * Launch.CLIP_MS);
		assertFalse(player("mPlayStart").isPlaying());
		assertTrue(player("mPlayLoop").isPlaying());

		tap();
		assertFalse(player("mPlayLoop").isPlaying());
		assertTrue(player("mPlayEnd").isPlaying());
		assertEquals(activity.getString(R.string.main_activity_start_operation_text), text(R.id.txtMsg));
	}

	/** A tap during the start clip plays the end clip; its end starts nothing; a tap restarts at 0. */
	@Test
	public void tapDuringStartClipPlaysEndAndEndCompletionStartsNothing() {
		tap();
		// 500 ms puts the second tap in the middle of the start clip.
		play(Launch.CLIP_MS / 2);
		tap();
		assertFalse(player("mPlayStart").isPlaying());
		assertTrue(player("mPlayEnd").isPlaying());

		// 2000 ms lets the 1000 ms end clip finish and shows that its completion starts no loop.
		play(2 * Launch.CLIP_MS);
		assertFalse(player("mPlayLoop").isPlaying());
		assertFalse(player("mPlayEnd").isPlaying());

		tap();
		// Idling for 0 ms runs tasks already posted to the main looper without moving time.
		play(0);
		assertEquals(0, player("mPlayStart").getCurrentPosition());
	}

	/** The user's move sets the stream's volume; refresh's own echo (not from the user) does not. */
	@Test
	public void userMoveOfBarSetsStreamVolume() {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(sbVol).getOnSeekBarChangeListener();
		listener.onProgressChanged(sbVol, 7, true);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("7", text(R.id.tvVol));

		// With fromUser false the stream keeps 7, so setting the bar from code never writes the
		// volume back.
		listener.onProgressChanged(sbVol, 3, false);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Volume up and down read the stream back into the bar; another key leaves it alone. */
	@Test
	public void volumeKeyReleaseReadsStreamBack() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The bar still shows its launch value of 0 even though the stream is now 5.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals(0, sbVol.getProgress());
		assertEquals("0", text(R.id.tvVol));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, sbVol.getProgress());
		assertEquals("5", text(R.id.tvVol));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, sbVol.getProgress());
		assertEquals("2", text(R.id.tvVol));
	}

	@Test
	public void menuDialogOpensStoreListOfPublisher() {
		activity.openOptionsMenu();
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu1, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the button click before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Sample Developer", intent.getDataString());

		// An id the activity does not handle yields no dialog.
		assertNull(activity.onCreateDialog(MainActivity.MY_INTENT_BROWSER + 1));
	}

	@Test
	public void stopReleasesPlayersAndStartMakesNewOnes() {
		tap();
		MediaPlayer[] players = { player("mPlayStart"), player("mPlayLoop"), player("mPlayEnd") };
		// The controller has to pass through pause before stop, just as Android does. END is the
		// state a player reaches once released.
		controller.pause().stop();
		for (MediaPlayer mp : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		}

		// restart then resume must build new players, since the old ones are in END and cannot
		// play again.
		controller.restart().resume();
		tap();
		assertTrue(player("mPlayStart").isPlaying());
	}
}
