/*
 * Gives each of the three raw clips a fake length in ShadowMediaPlayer and then runs MainActivity
 * through its full launch. The tests reuse start() for their setup, and main() only prints the
 * message text, the volume label, the bar's progress and maximum, and the value text.
 */
package jp.co.lanmelia.android.watersound;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts MainActivity under Robolectric, the Android host here, as Android launches it, and
 * prints what the main screen shows: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Length of each placeholder clip in src/main/res/raw, in milliseconds. */
	static final int CLIP_MS = 1000;

	/**
	 * Makes the three clips known to ShadowMediaPlayer, which stands in for the device's decoder,
	 * then creates, starts and resumes MainActivity.
	 */
	static ActivityController<MainActivity> start() {
		for (int id : new int[] { R.raw.start, R.raw.loop, R.raw.end }) {
			// The URI is built from the package name and the resource id, so it must match the
			// data source MainActivity gives its players for the shadow to find this info. Each
			// clip lasts CLIP_MS and has no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ MainActivity.class.getPackage().getName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		}
		// setup() runs create, start, postCreate, resume and visible in that order, so the views
		// hold their launch values when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void main() {
		MainActivity activity = start().get();
		SeekBar sbVol = activity.findViewById(R.id.sbVol);
		System.out.println(((TextView) activity.findViewById(R.id.txtMsg)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.txtVol)).getText() + " "
				+ sbVol.getProgress() + "/" + sbVol.getMax() + " ["
				+ ((TextView) activity.findViewById(R.id.tvVol)).getText() + "]");
	}
}
