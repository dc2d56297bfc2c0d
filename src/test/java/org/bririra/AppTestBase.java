/*
 * Base for the Robolectric tests. Before each test it records the default uncaught-exception
 * handler and mounts external storage. After each test it releases the static camera, clears the
 * static flashlight flag and restores the handler, so no state crosses into the next test. The
 * static helpers launch screens, press menu items, send touches, wait on worker threads and make
 * or find picture files.
 */
package org.bririra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowViewGroup;

/** Starts the app as the launcher does, with external storage mounted, and plays the user's hand. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.FileImageDecoder.class, AppTestBase.RealViewAnimator.class})
public abstract class AppTestBase {
	// Set by launch; tests use it to pause and resume the running activity.
	ActivityController<? extends Activity> app;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void mountStorage() {
		// Saved here because a launched app can install its own default handler. releaseCamera
		// puts this one back.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void releaseCamera() {
		// mCamera is static and outlives the activity, so it is released and nulled here.
		// Otherwise the next launch could meet a camera that is still held.
		if (MainActivity.mCamera != null)
			MainActivity.mCamera.release();
		MainActivity.mCamera = null;
		DrawOnTop.setExistFlashlight(false);
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	/** The launcher's way in: the package's launcher intent, resolved from the manifest. */
	MainActivity launch() throws ClassNotFoundException {
		// Resolves the manifest's launcher entry, then loads its class by name. The cast below
		// fails if that entry is not MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.bririra");
		// setup() takes the activity through create, start and resume and makes it visible.
		app = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return (MainActivity) app.get();
	}

	/** Opens the options menu and presses the item with that title. */
	static void select(Activity activity, String title) {
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title)) {
				// Feature id 0 is Window.FEATURE_OPTIONS_PANEL, the path a real options-menu press
				// takes.
				activity.onMenuItemSelected(0, menu.getItem(i));
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** The screen that the last press started, created and shown. */
	<T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the oldest started intent not yet consumed. With none it is null, and the next
		// line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	// Walks depth-first with the root before its children, so the list follows layout order and
	// get(0) is the first match on screen.
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Waits for the app's worker threads, running what they hand to the main thread. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about 10 seconds in all. Each round idles the main
		// looper so that results the workers post get run; the final assert fails if the condition
		// never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "dusty_camera");
	}

	static File[] saved(String prefix) {
		File[] files = folder().listFiles((dir, name) -> name.startsWith(prefix));
		// listFiles gives null when the folder is missing; that becomes an empty array.
		return files == null ? new File[0] : files;
	}

	static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File file, Bitmap bitmap) throws IOException {
		// Creates the folder, so pictures can exist before the app makes it. The content is PNG
		// even when the name ends in .jpg, because BitmapFactory decodes by content.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Robolectric 4.18.1 leaves SDK 35's ImageDecoder.nCreate(FileDescriptor, long, boolean, Source)
	 * native, so ImageView.setImageURI of a file gets no decoder. This reads the file through the
	 * decoder that Robolectric has for a stream.
	 */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
				ImageDecoder.Source src) throws IOException {
			// Reads through a 4096-byte buffer from a stream opened on the same descriptor.
			return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
		}
	}

	/**
	 * Robolectric's ViewAnimator shadow keeps the shown child apart from the field that
	 * ViewSwitcher.getNextView reads, so an ImageSwitcher would show the view it did not fill.
	 * This one leaves Android's own ViewAnimator at work.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}
}
