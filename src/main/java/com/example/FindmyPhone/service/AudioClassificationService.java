/*
 * Runs as a foreground service that records 16 kHz mono 16-bit microphone audio on its own thread
 * and posts an alert to the main thread whenever a read buffer holds a sample louder than the
 * threshold. Each alert reads the SettingsStore flags anew, then plays a tone, vibrates or lights
 * the first camera's torch. onStartCommand must run first, since it creates the recorder and tone
 * generator that run() and alert() use. onDestroy clears the listening flag, which ends the loop
 * so the worker thread releases the recorder, and it stops vibration and the torch.
 */
package com.example.FindmyPhone.service;

import android.app.*;
import android.content.Intent;
import android.hardware.camera2.*;
import android.media.*;
import android.os.*;

import androidx.core.app.NotificationCompat;

import storage.SettingsStore;

// Listens in the foreground; a clap sets off the alerts that SettingsStore has on.
public class AudioClassificationService extends Service implements Runnable {
	// A buffer whose loudest sample passes this is a clap.
	public static final int CLAP_THRESHOLD = 20000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the main thread sets it and the worker loop reads it; it also makes
	 * repeated start commands skip setup, so there is only one recorder and thread.
	 */
	private volatile boolean listening;
	private AudioRecord record;
	private ToneGenerator tone;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!listening) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				getSystemService(NotificationManager.class).createNotificationChannel(
						new NotificationChannel("clap", "Clap detection", NotificationManager.IMPORTANCE_LOW));
			}
			startForeground(1, new NotificationCompat.Builder(this, "clap")
					.setSmallIcon(android.R.drawable.ic_btn_speak_now).build());
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 8192);
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			record.startRecording();
			listening = true;
			new Thread(this).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		short[] buffer = new short[2048];
		while (listening) {
			int read = record.read(buffer, 0, buffer.length);
			// Bounded by read, not buffer.length, so a short read checks only filled samples and
			// an error code below zero checks none. Math.abs works on the int, so -32768 gives
			// 32768 and counts, while exactly 20000 does not.
			for (int i = 0; i < read; i++) {
				if (Math.abs(buffer[i]) > CLAP_THRESHOLD) {
					handler.post(this::alert);
					// At most one alert is posted per buffer, however many samples pass.
					break;
				}
			}
		}
		// Released on the worker thread after the loop ends, so it is never released during a
		// read.
		record.release();
	}

	// Runs on the main thread, after onDestroy too.
	private void alert() {
		// Alerts queued before onDestroy still run; this stops them from using the released tone
		// generator.
		if (!listening) {
			return;
		}
		SettingsStore settings = new SettingsStore(this);
		if (settings.getBoolean("sound_key", false)) {
			tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 3000);
		}
		if (settings.getBoolean("vibration_key", false)) {
			getSystemService(Vibrator.class).vibrate(1000);
		}
		if (settings.getBoolean("flash_key", false)) {
			setTorch(true);
		}
	}

	private void setTorch(boolean on) {
		CameraManager camera = getSystemService(CameraManager.class);
		try {
			String[] ids = camera.getCameraIdList();
			if (ids.length > 0) {
				// Uses the first id the manager lists; with no cameras, nothing happens.
				camera.setTorchMode(ids[0], on);
			}
		} catch (CameraAccessException e) {
			// No torch.
		}
	}

	@Override
	public void onDestroy() {
		// Cleared first, so the loop exits and any queued alert returns early.
		listening = false;
		tone.release();
		getSystemService(Vibrator.class).cancel();
		setTorch(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
