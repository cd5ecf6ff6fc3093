/*
 * Wraps the private "settings" SharedPreferences file with boolean and string getters and setters,
 * so the activity and the service read and write the same keys.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	private final SharedPreferences preferences;

	public SettingsStore(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply() updates memory at once and saves to disk in the background, so a following get
		// sees the new value.
		preferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
