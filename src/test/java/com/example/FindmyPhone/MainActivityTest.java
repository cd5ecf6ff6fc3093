/*
 * Robolectric tests of MainActivity: one restores saved settings and checks the volume change and
 * back button. The other turns detection on, runs the started service against a scripted
 * microphone, and checks which alerts fire, that the torch goes off and that the listening loop
 * ends.
 */
package com.example.FindmyPhone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import com.example.FindmyPhone.service.AudioClassificationService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Writes go to the same preferences file the activity reads, so values stored before building
	 * it act as restored state.
	 */
	private final SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());

	@Test
	public void opensRestoredSetsTheVolumeAndGoesBack() {
		settings.putBoolean("toggle_key", true);
		settings.putString("seekBar", "30");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Find my Phone", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertTrue(activity.toggleSwitch.isChecked() && !activity.flashSwitch.isChecked() && activity.onAnimation.isShown());
		assertNotNull(shadowOf(activity).getNextStartedService());
		assertEquals(30, activity.volumeSeekBar.getProgress());
		activity.volumeSeekBar.setProgress(40);
		assertEquals("40", settings.getString("seekBar", null));
		assertEquals(6, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC)); // 40% of 15
		((ViewGroup) activity.findViewById(R.id.prenium_header)).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detectionRunsTheServiceAndAClapSetsOffTheAlertsThatAreOn() throws InterruptedException {
		AtomicInteger reads = new AtomicInteger();
		// The microphone hears the threshold, a clap, then silence.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				int read = reads.getAndIncrement();
				// The first buffer peaks at exactly the threshold, which fails the service's
				// strict comparison, so only the second buffer, with -32768, posts an alert.
				buffer[0] = (short) (read == 0 ? AudioClassificationService.CLAP_THRESHOLD : read == 1 ? -32768 : 0);
				// Returning the full size means the service checks every sample, all zero except
				// the first.
				return size;
			}
		});
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(shadowOf(activity).getNextStoppedService());
		CameraManager camera = activity.getSystemService(CameraManager.class);
		// Without a camera id, setTorch would find an empty list and the torch could not be
		// checked.
		shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		activity.soundSwitch.setChecked(true);
		activity.flashSwitch.setChecked(true);
		activity.toggleSwitch.setChecked(true);
		assertEquals("Start Service", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.onAnimation.getVisibility());
		// Robolectric does not run started services itself, so the service is built from the
		// intent the activity started.
		AudioClassificationService service = Robolectric.buildService(AudioClassificationService.class,
				shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
		// Wait until the worker has read three buffers, so the clap buffer has been seen and its
		// alert posted.
		while (reads.get() < 3) {
			Thread.yield();
		}
		// Alerts are posted to the main looper; idling it runs them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(shadowOf(camera).getTorchMode("0"));
		// The vibration switch was never turned on, so the alert skips vibrating.
		assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		activity.toggleSwitch.setChecked(false);
		assertEquals("Stop Service", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(activity).getNextStoppedService());
		assertFalse(settings.getBoolean("toggle_key", true));
		// Called directly, since the stop request does not destroy the built service.
		service.onDestroy();
		assertFalse(shadowOf(camera).getTorchMode("0"));
		// The first wait lets the loop see the cleared flag; an unchanged read count over the
		// second shows the thread stopped.
		Thread.sleep(100);
		int read = reads.get();
		Thread.sleep(100);
		assertEquals(read, reads.get());
	}
}
