package prinelix.livewallpaper4free;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the wallpaper on a 480x800 screen for four seconds and writes its last frame to target/wallpaper.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunWallpaper {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		for (int frame = 0; frame < 100; frame++) {
			host.frames(1);
			Thread.sleep(1000 / 25);
		}
		try (FileOutputStream png = new FileOutputStream("target/wallpaper.png")) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
