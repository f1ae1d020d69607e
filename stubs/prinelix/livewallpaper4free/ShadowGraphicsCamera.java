/*
 * Stand-in for a part of Android's host, built with the tests only: Robolectric has no shadow for
 * android.graphics.Camera, whose getMatrix then leaves the matrix as it was. This one keeps the
 * rotation about Z, with save and restore, and sets the matrix to it. The wallpaper rotates only
 * about Z, so rotations about X and Y (always 0 there) are not modelled.
 */
package prinelix.livewallpaper4free;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera.class)
public class ShadowGraphicsCamera {

	private final ArrayDeque<Float> saved = new ArrayDeque<>();
	private float rotaZ;

	@Implementation
	protected void save() { saved.push(rotaZ); }

	@Implementation
	protected void restore() { rotaZ = saved.pop(); }

	@Implementation
	protected void rotateZ(float deg) { rotaZ += deg; }

	@Implementation
	protected void getMatrix(Matrix matrix) { matrix.setRotate(rotaZ); }
}
