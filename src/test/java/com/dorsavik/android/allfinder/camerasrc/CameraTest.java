/*
 * Drives the camera screen, opened from a simulated tag's proximity screen, and counts the files
 * saved in the public Pictures directory. While the camera is in front, a tag press of 128 takes a
 * picture instead of ringing the phone; once it is closed, the same press rings. The shutter and
 * mode buttons switch between photos and videos, and the saved files show which one each click
 * produced.
 */
package com.dorsavik.android.allfinder.camerasrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;

import com.dorsavik.android.allfinder.Host;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.Tag;
import com.dorsavik.android.allfinder.proximity.ProximityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	static final String KEYS = "11:22:33:44:55:66";
	@Rule
	public final Host host = new Host();
	/**
	 * A supported tag, so the connection offers the full set of services the app looks for.
	 */
	final Tag tag = new Tag(KEYS, true);

	/** From the app's start: the tag's screen, bonded, then its camera button. */
	Activity openCamera() {
		// The tag is recorded and its first list entry opened; one second lets the link come up
		// before the camera button is clicked.
		host.record("Keys", KEYS);
		host.openTag(0);
		host.wait(Duration.ofSeconds(1));
		return host.click(R.id.prox_camera_button);
	}

	String[] saved(String extension) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// File.list gives null when the directory does not exist, which is counted as no files.
		String[] names = pictures.list((dir, name) -> name.endsWith(extension));
		return names == null ? new String[0] : names;
	}

	boolean ringing() {
		for (MediaPlayer player : host.players) {
			// Only a looping player that has started counts, so a one-shot sound does not.
			if (player.isLooping() && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theTagsButtonTakesAPhotoWhileTheCameraIsInFront() {
		Activity camera = openCamera();
		assertTrue(camera instanceof Camera);
		// While the camera is in front the service reports its camera flag as set.
		assertTrue(host.service().getCameraOpen(0));

		tag.press(128);
		host.settle();

		assertEquals(1, saved(".jpg").length);
		// The name must be IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(saved(".jpg")[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertFalse(ringing());

		// After the camera closes, the proximity screen is back in front and the flag is cleared,
		// so the next press rings the phone.
		camera.finish();
		assertTrue(host.settle() instanceof ProximityActivity);
		assertFalse(host.service().getCameraOpen(0));
		tag.press(128);
		host.settle();
		assertTrue(ringing());
	}

	@Test
	public void eachShotKeepsItsOwnPhoto() {
		openCamera();

		// Two shots must leave two separate files rather than one overwriting the other.
		host.click(R.id.shutter_button);
		host.click(R.id.shutter_button);

		assertEquals(2, saved(".jpg").length);
	}

	@Test
	public void videoModeRecordsFromTheShutterAndTheTag() {
		Activity camera = openCamera();

		// The first mode click switches to video, and the button then shows the switch-camera
		// icon.
		host.click(R.id.mode_0);
		assertEquals(R.drawable.ic_switch_camera_holo_light,
				shadowOf(camera.findViewById(R.id.mode_0).getBackground()).getCreatedFromResId());

		host.click(R.id.shutter_button);
		// A mode click after the shutter leaves the icon as it was.
		host.click(R.id.mode_0);
		assertEquals(R.drawable.ic_switch_camera_holo_light,
				shadowOf(camera.findViewById(R.id.mode_0).getBackground()).getCreatedFromResId());
		// After the shutter and a tag press, exactly one video and no photo are saved.
		tag.press(128);
		host.settle();
		assertEquals(1, saved(".mp4").length);
		assertEquals(0, saved(".jpg").length);

		// A further mode click returns to photo mode, so the shutter saves a picture.
		host.click(R.id.mode_0);
		assertEquals(R.drawable.ic_switch_video_holo_light,
				shadowOf(camera.findViewById(R.id.mode_0).getBackground()).getCreatedFromResId());
		host.click(R.id.shutter_button);
		assertEquals(1, saved(".jpg").length);
	}
}
