/*
 * Shows a settings screen whose choices are saved to the preferences the wallpaper reads.
 */
package prinelix.livewallpaper4free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class LiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine listens to the preferences named SHARED_PREFS_NAME.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		// This must come after the rename, so that each inflated preference saves to that file.
		addPreferencesFromResource(R.xml.settings);
	}
}
