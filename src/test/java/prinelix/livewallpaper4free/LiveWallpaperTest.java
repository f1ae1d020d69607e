/*
 * Drives an engine through Host and checks what it draws and where, when it queues frames, how
 * scrolling and dragging move the scene, and which touches start or stop music. Positions are the
 * sprite centres and top middles that Host records, on a 480x800 screen unless qualifiers set
 * another size.
 */
package prinelix.livewallpaper4free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pickerSetsTheWallpaperWithItsSettings() throws Exception {
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA);
		// The picker needs exactly one wallpaper service in the package, guarded by
		// BIND_WALLPAPER, whose meta-data names the settings activity.
		assertEquals(1, found.size());
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		assertEquals(LiveWallpaperSettings.class.getName(),
				new WallpaperInfo(context, found.get(0)).getSettingsActivity());

		Host.settings().putString("livewallpaper_nieve2", "3").commit();
		Host host = new Host();
		host.frames(1);
		assertEquals(1, host.drawn(Host.SNOW[2]).size());
		for (int sprite : new int[] {Host.HOUSES, Host.SUN, Host.MOON, Host.SANTA}) {
			assertFalse(host.drawn(sprite).isEmpty());
		}
	}

	@Test
	public void sceneIsDrawnFrameAfterFrame() {
		Host host = new Host();
		host.frames(30);
		assertTrue(host.pixels(Host.HOUSES) > 0);
		assertTrue(host.pixels(Host.SANTA) > 0);
		assertTrue(host.pixels(Host.SNOW[0]) > 0);
		// After 30 frames, the last frame draws 15 smoke sprites and 30 default-coloured flakes,
		// against one flake after a single frame.
		assertEquals(15, host.drawn(Host.SMOKE).size());
		assertEquals(30, host.drawn(Host.SNOW[0]).size());
	}

	@Test
	public void moonStaysOppositeTheSun() {
		Host host = new Host();
		host.frames(1);
		int[] sun = host.drawn(Host.SUN).get(0), moon = host.drawn(Host.MOON).get(0);
		// The centres sum to (480, 1600), so the moon is the sun mirrored through (240, 800), the
		// bottom middle. A sun at (100, 300) puts the moon at (380, 1300).
		assertEquals(480, sun[1] + moon[1], 2);
		assertEquals(1600, sun[2] + moon[2], 2);
	}

	@Test
	public void hidingOrLosingTheSurfaceStopsTheFrames() {
		Host host = new Host();
		ShadowLooper looper = shadowOf(getMainLooper());
		looper.idleFor(Duration.ofMillis(40));
		// After 40 ms of idling a frame has run and the next is queued; hiding must then leave
		// nothing queued.
		assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		host.engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

		host.engine.onVisibilityChanged(true);
		assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		// Once the surface is gone, a second of idling leaves no frame queued.
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void scrollingTheHomeScreenMovesTheHouses() {
		Host host = new Host();
		host.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		host.frames(1);
		int left = host.drawn(Host.HOUSES).get(0)[1];
		// Going from the first of five pages to the last moves the houses 96 pixels left, a fifth
		// of the 480 width, although the launcher reports -960.
		host.engine.onOffsetsChanged(1, 0, 0.25f, 0, -960, 0);
		host.frames(1);
		assertEquals(480 / 5, left - host.drawn(Host.HOUSES).get(0)[1], 1);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void scrollingMovesNothingInLandscape() {
		Host host = new Host();
		host.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		host.frames(1);
		// On the 800-wide landscape screen the houses stay centred at x 400.
		assertEquals(400, host.drawn(Host.HOUSES).get(0)[1], 1);
	}

	// Santa hangs from 30% of his height, and sways about that point.
	private static int santaX(Host host) {
		int[] santa = host.drawn(Host.SANTA).get(0);
		// The centre x plus 0.4 of the way to the top middle gives the point 30% down his height.
		// For example, a centre at 200 and a top at 210 give 204.
		return Math.round(santa[1] + (santa[3] - santa[1]) * 0.4f);
	}

	@Test
	public void draggingSantaMovesHimWithinReachAndDropsGifts() {
		Host host = new Host();
		host.frames(2);
		int rest = santaX(host);
		for (int gift : Host.GIFTS) {
			assertEquals(0, host.drawn(gift).size());
		}

		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		host.touch(MotionEvent.ACTION_MOVE, 340, 400);
		host.frames(1);
		int dragged = santaX(host);
		// A 100-pixel drag moves him 100 to the right, less 3 per frame, and the next frame drops
		// one gift of the first colour.
		assertEquals(rest + 100 - 3, dragged, 2);
		host.frames(1);
		assertEquals(dragged - 3, santaX(host), 2);
		assertEquals(1, host.drawn(Host.GIFTS[0]).size());

		// A drag of 1100 pixels is held to 300 right of rest.
		host.touch(MotionEvent.ACTION_MOVE, 1340, 400);
		host.frames(1);
		assertEquals(rest + 300 - 3, santaX(host), 2);
	}

	@Test
	public void tapsInTheMiddlePlayAndStopTheTracksInTurn() {
		Host host = new Host();
		// Taps in the middle alternate: the first starts R.raw.we, the second ends it, and the
		// third starts R.raw.jingle.
		host.tap(240, 400);
		assertEquals(R.raw.we, host.music().getSourceResId());
		assertEquals(State.STARTED, host.music().getState());
		host.tap(240, 400);
		assertEquals(State.END, host.music().getState());
		host.tap(240, 400);
		assertEquals(R.raw.jingle, host.music().getSourceResId());
		assertEquals(State.STARTED, host.music().getState());
	}

	@Test
	public void dragsTapsAtTheEdgeAndMusicTurnedOffPlayNothing() {
		Host host = new Host();
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// A 10-pixel drag, an edge tap and a low tap create no player; with music checked, neither
		// does a central tap.
		host.touch(MotionEvent.ACTION_MOVE, 250, 410);
		host.touch(MotionEvent.ACTION_UP, 250, 410);
		host.tap(50, 400);
		host.tap(240, 700);
		assertNull(host.player);

		Host.settings().putBoolean("livewallpaper_music", true).commit();
		host.tap(240, 400);
		assertNull(host.player);
	}

	@Test
	public void hidingTheWallpaperStopsTheMusic() {
		Host host = new Host();
		host.tap(240, 400);
		host.engine.onVisibilityChanged(false);
		assertEquals(State.END, host.music().getState());
	}
}
