/*
 * Checks that the settings screen, and values written to the wallpaper's preferences, reach the
 * engine: snow amount and colour, smoke and gifts, and music.
 */
package prinelix.livewallpaper4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperSettingsTest {

	@Test
	public void settingsScreenChangesTheRunningWallpaper() {
		Host host = new Host();
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		assertEquals(8, settings.getPreferenceScreen().getPreferenceCount());

		((ListPreference) settings.findPreference("livewallpaper_nieve")).setValue("low");
		((CheckBoxPreference) settings.findPreference("livewallpaper_music")).setChecked(true);
		host.frames(60);
		// These values are set on the live screen after the engine has started. "low" caps the
		// flakes at 20 after 60 frames, and with music checked a central tap starts no player.
		assertEquals(20, host.drawn(Host.SNOW[0]).size());
		host.tap(240, 400);
		assertNull(host.player);
	}

	@Test
	public void eachSnowChoiceGivesItsFlakes() {
		// Each row holds the nieve value, the nieve2 value and the flakes expected. A nieve2 of 1,
		// 2 or 3 picks the colour SNOW[0], SNOW[1] or SNOW[2].
		String[][] choices = {{"low", "1", "20"}, {"average", "2", "50"}, {"high", "3", "60"}};
		for (int choice = 0; choice < choices.length; choice++) {
			Host.settings().putString("livewallpaper_nieve", choices[choice][0])
					.putString("livewallpaper_nieve2", choices[choice][1]).commit();
			Host host = new Host();
			// No flake reaches the bottom in 60 frames, so every slot in use still shows one.
			host.frames(60);
			assertEquals(Integer.parseInt(choices[choice][2]), host.drawn(Host.SNOW[choice]).size());
		}
	}

	@Test
	public void checkedBoxesTurnSmokeAndGiftsOff() {
		// Checked boxes turn these off. The same drag that drops a gift in the other test,
		// followed by 10 frames, draws no smoke and no gift here.
		Host.settings().putBoolean("livewallpaper_smoke", true).putBoolean("livewallpaper_gifts", true).commit();
		Host host = new Host();
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.touch(MotionEvent.ACTION_MOVE, 340, 400);
		host.frames(10);
		assertEquals(0, host.drawn(Host.SMOKE).size());
		for (int gift : Host.GIFTS) {
			assertEquals(0, host.drawn(gift).size());
		}
	}

	@Test
	public void changingASettingStopsTheMusic() {
		Host host = new Host();
		host.tap(240, 400);
		Host.settings().putString("livewallpaper_viento", "low").commit();
		// Committing any preference while a track plays ends its player.
		assertEquals(ShadowMediaPlayer.State.END, host.music().getState());
	}
}
