package prinelix.livewallpaper4free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Android's part, played with Robolectric: starts the wallpaper, asks it for its engine, gives the
 * engine the screen and makes it visible; then, where the surface would be, hands it a canvas over
 * a bitmap for each frame, noting each sprite drawn by its placeholder's colour.
 */
class Host {

	// The placeholders' colours.
	static final int HOUSES = 0xFF8B4513, SUN = 0xFFFFD700, MOON = 0xFFB0C4DE, SANTA = 0xFFDC143C,
			SMOKE = 0xFF808080;
	static final int[] SNOW = {0xFFFFFFFF, 0xFFE0FFFF, 0xFFE6E6FA};
	static final int[] GIFTS = {0xFF228B22, 0xFF1E90FF, 0xFFFF00FF, 0xFFFF8C00};

	final LiveWallpaper.TestPatternEngine engine;
	final Bitmap screen;
	/** Each sprite drawn in the last frame: {colour, x, y of its centre, x, y of its top middle}. */
	final List<int[]> drawn = new ArrayList<>();
	MediaPlayer player;

	Host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		engine = (LiveWallpaper.TestPatternEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		DisplayMetrics size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		screen = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, size.widthPixels, size.heightPixels);
		engine.onVisibilityChanged(true);
	}

	/** The wallpaper's settings, as the settings screen writes them. */
	static SharedPreferences.Editor settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	void frames(int count) {
		for (int frame = 0; frame < count; frame++) {
			drawn.clear();
			engine.engineCanvas = new Canvas(screen) {
				@Override
				public void drawBitmap(Bitmap sprite, Matrix matrix, Paint paint) {
					float[] at = {sprite.getWidth() / 2f, sprite.getHeight() / 2f, sprite.getWidth() / 2f, 0};
					matrix.mapPoints(at);
					drawn.add(new int[] {sprite.getPixel(sprite.getWidth() / 2, sprite.getHeight() / 2),
							Math.round(at[0]), Math.round(at[1]), Math.round(at[2]), Math.round(at[3])});
					super.drawBitmap(sprite, matrix, paint);
				}
			};
			engine.pintarWallpaper(engine.engineCanvas);
		}
	}

	List<int[]> drawn(int colour) {
		List<int[]> found = new ArrayList<>();
		for (int[] sprite : drawn) {
			if (sprite[0] == colour) { found.add(sprite); }
		}
		return found;
	}

	int pixels(int colour) {
		int found = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				if (screen.getPixel(x, y) == colour) { found++; }
			}
		}
		return found;
	}

	/** The player of the last track started. */
	ShadowMediaPlayer music() {
		return shadowOf(player);
	}

	void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
}
