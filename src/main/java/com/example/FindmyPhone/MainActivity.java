/*
 * Main screen that switches audio-based detection on and off and holds its alert options. onCreate
 * binds the views, requests permissions and restores each control from SettingsStore under the
 * keys "toggle_key", "sound_key", "vibration_key", "flash_key" and "seekBar". It then attaches
 * listeners that write each change back under the same key. The detection toggle also starts or
 * stops AudioClassificationService and swaps the off image for the Lottie animation. The seek
 * bar's progress is stored as a string and applied to the music stream volume through setVolume.
 */
package com.example.FindmyPhone;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.example.FindmyPhone.service.AudioClassificationService;

import storage.SettingsStore;
import ui.ActivityHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * These view fields are assigned in onCreate and are null until it runs.
     */
    public Switch toggleSwitch, soundSwitch, vibrationSwitch, flashSwitch;
    public ImageView offImage;
    public SeekBar volumeSeekBar;
    public LottieAnimationView onAnimation;
    /**
     * Holds the settings that onCreate reads at startup and that the listeners write.
     */
    public SettingsStore settings;

    /**
     * Sets the music stream to percent of its maximum volume, matching the seek bar's progress.
     */
    public void setVolume(int percent) {
        // The service name comes from a string resource, and the cast assumes that name resolves
        // to the audio service.
        AudioManager audioManager = (AudioManager) getSystemService(getString(R.string.audio_service));

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The float cast keeps this from truncating to 0. For example, max 15 and percent 50 give 7.5,
        // which truncates to 7.
        int volume = (int) (max * ((float) percent / 100));

        // A flags value of 0 changes the volume without showing the system volume UI or playing a
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

	public void startDetectionService() {
		Intent intent = new Intent(this, AudioClassificationService.class);
		intent.setAction("com.truiton.foregroundservice.action.startforeground");
		// From Android O, a foreground service is started with startForegroundService, and the
		// service must then call startForeground soon after; older versions use plain
		// startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	public void stopDetectionService() {
		// Stops the service by component alone, with no action needed; if the service is not
		// running this does nothing.
		stopService(new Intent(this, AudioClassificationService.class));
	}

    public void imgBack(View view) {
        // Falls back to the default back handling, which finishes this activity unless something
        // overrides it.
        onBackPressed();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityHelper helper = new ActivityHelper(this);
		helper.setupStatusBar(this);
		helper.setupToolbar(findViewById(R.id.prenium_header), this);
		toggleSwitch = findViewById(R.id.toggleswitch);
		offImage = findViewById(R.id.off_image);
		onAnimation = findViewById(R.id.on_animation);
		soundSwitch = findViewById(R.id.soundswitch);
		vibrationSwitch = findViewById(R.id.vibrationswitch);
		flashSwitch = findViewById(R.id.flashswitch);
		volumeSeekBar = findViewById(R.id.seekbar_volume);
		this.settings = new SettingsStore(this);
		// Microphone access is requested on every creation, before the service may be started
		// below; both requests use code 101.
		requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 101);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// This permission is requested only on Android 12 (S) and later.
			requestPermissions(new String[]{"android.permission.START_FOREGROUND_SERVICES_FROM_BACKGROUND"}, 101);
		}
		// If detection was left on, the service is started and the animation shown; otherwise any
		// running instance is stopped so the service matches the stored off state.
		if (this.settings.getBoolean("toggle_key", false)) {
			startDetectionService();
			this.offImage.setVisibility(View.GONE);
			this.onAnimation.setVisibility(View.VISIBLE);
		} else {
			stopDetectionService();
		}
		// setChecked runs before the listener is attached, so restoring the saved value fires no
		// start or stop and shows no toast; the other switches follow the same order.
		this.toggleSwitch.setChecked(this.settings.getBoolean("toggle_key", false));
		this.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override // android.widget.CompoundButton.OnCheckedChangeListener
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					MainActivity.this.startDetectionService();
					Toast.makeText(MainActivity.this, "Start Service", Toast.LENGTH_SHORT).show();
					// GONE, not INVISIBLE, so the hidden view takes no layout space.
					MainActivity.this.offImage.setVisibility(View.GONE);
					MainActivity.this.onAnimation.setVisibility(View.VISIBLE);
				} else {
					MainActivity.this.stopDetectionService();
					Toast.makeText(MainActivity.this, "Stop Service", Toast.LENGTH_SHORT).show();
					MainActivity.this.offImage.setVisibility(View.VISIBLE);
					MainActivity.this.onAnimation.setVisibility(View.GONE);
				}
				// Saved after either branch so that the next onCreate restores this state.
				MainActivity.this.settings.putBoolean("toggle_key", isChecked);
			}
		});
		this.soundSwitch.setChecked(this.settings.getBoolean("sound_key", false));
		this.soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override // android.widget.CompoundButton.OnCheckedChangeListener
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MainActivity.this.settings.putBoolean("sound_key", isChecked);
			}
		});
		this.vibrationSwitch.setChecked(this.settings.getBoolean("vibration_key", false));
		this.vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override // android.widget.CompoundButton.OnCheckedChangeListener
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MainActivity.this.settings.putBoolean("vibration_key", isChecked);
			}
		});
		this.flashSwitch.setChecked(this.settings.getBoolean("flash_key", false));
		this.flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override // android.widget.CompoundButton.OnCheckedChangeListener
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MainActivity.this.settings.putBoolean("flash_key", isChecked);
			}
		});
		// setProgress runs before the listener is attached, so restoring does not call setVolume,
		// and the stream volume changes only when the bar moves. On first run the default "50"
		// puts the bar at half; a stored value that is not a whole number makes parseInt throw.
		this.volumeSeekBar.setProgress(Integer.parseInt(settings.getString("seekBar", "50")));
		this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override // android.widget.SeekBar.OnSeekBarChangeListener
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				// Every progress change saves and applies, so moving to 50 stores "50" and sets
				// the music stream to half its maximum.
				MainActivity.this.settings.putString("seekBar", progress + "");
				setVolume(progress);
			}

			@Override // android.widget.SeekBar.OnSeekBarChangeListener
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override // android.widget.SeekBar.OnSeekBarChangeListener
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void onResume() {
        // Only defers to the superclass, so the controls show the settings as they were read in
        // onCreate.
        super.onResume();
	}
}
