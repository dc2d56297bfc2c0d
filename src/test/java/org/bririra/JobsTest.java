/*
 * Each test launches the app through AppTestBase and acts as the user does, through touches, menu
 * presses or handed-back activity results. It then checks the camera shadow, the saved files,
 * dialogs, toasts and started intents. ShadowHeldCamera keeps JPEG callbacks in a static list, so
 * the test decides when a photo arrives and with what bytes.
 */
package org.bririra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job in JOBS.md, in its order, each going in as the user does. */
public class JobsTest extends AppTestBase {

	/** The README's start command. */
	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		Camera camera = MainActivity.mCamera;
		assertNotNull(camera);
		ViewGroup content = main.findViewById(android.R.id.content);
		SurfaceView preview = (SurfaceView) content.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder creates no surface by itself, so the callbacks are fired here. Only then
		// does Preview have both camera and surface and start the preview.
		for (SurfaceHolder.Callback callback : surface.getCallbacks())
			callback.surfaceCreated(surface);
		assertTrue(shadowOf(camera).isPreviewing());

		// Content child 0 is the preview; child 1 is the overlay, holding DrawOnTop and then the
		// AdView.
		ViewGroup overlay = (ViewGroup) content.getChildAt(1);
		assertSame(main.mDraw, overlay.getChildAt(0));
		assertTrue(overlay.getChildAt(1) instanceof AdView);
		assertEquals(main.mDraw.getWidth(), main.mDraw.bit.getWidth());
		// Read by reflection; releaseCamera resets this static flag after every test.
		assertTrue((Boolean) ReflectionHelpers.getStaticField(DrawOnTop.class, "existFlashlight"));
		assertTrue(folder().isDirectory());

		// Pausing must release the static camera and null it.
		app.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(MainActivity.mCamera);
	}

	@Test
	public void noSdCard() throws Exception {
		// Overrides the mounted state, since @Before has already run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Dusty Camera", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("needs external memoty"));
		assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void wipeTheDust() throws Exception {
		DrawOnTop draw = launch().mDraw;
		// DOWN at (50, 60) and then MOVE to (70, 80) give one clearing circle at the move point
		// with radius 20. They also give one line from the down point, 40 wide, twice that radius.
		touch(draw, MotionEvent.ACTION_DOWN, 50, 60);
		touch(draw, MotionEvent.ACTION_MOVE, 70, 80);
		Canvas dust = ReflectionHelpers.getField(draw, "canvasBit");
		ShadowCanvas wiped = shadowOf(dust);
		assertEquals(1, wiped.getCirclePaintHistoryCount());
		ShadowCanvas.CirclePaintHistoryEvent circle = wiped.getDrawnCircle(0);
		assertEquals(70f, circle.centerX, 0);
		assertEquals(80f, circle.centerY, 0);
		assertEquals(20f, circle.radius, 0);
		assertEquals(Color.TRANSPARENT, circle.paint.getColor());
		assertTrue(circle.paint.getXfermode() instanceof PorterDuffXfermode);
		ShadowCanvas.LinePaintHistoryEvent line = wiped.getDrawnLine(0);
		assertEquals(50f, line.startX, 0);
		assertEquals(60f, line.startY, 0);
		assertEquals(40f, line.paint.getStrokeWidth(), 0);

		// buttonX and buttonY mark the shutter button; +10 lands inside it, as the photo tap in
		// takeAPhoto shows.
		touch(draw, MotionEvent.ACTION_MOVE, draw.buttonX + 10, draw.buttonY + 10);
		assertSame("a button area does not wipe", dust, ReflectionHelpers.getField(draw, "canvasBit"));
	}

	/** The camera holds the photo callback until the test, playing the camera, hands it a JPEG. */
	@Implements(Camera.class)
	public static class ShadowHeldCamera extends ShadowCamera {
		/**
		 * Static so the test can reach it; it survives between tests, which is why takeAPhoto
		 * clears it first.
		 */
		static final List<Camera.PictureCallback> shots = new ArrayList<>();

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Calls nothing back and drops the shutter and raw callbacks, keeping only the JPEG
			// one.
			shots.add(jpeg);
		}
	}

	@Test
	@Config(shadows = ShadowHeldCamera.class)
	public void takeAPhoto() throws Exception {
		ShadowHeldCamera.shots.clear();
		DrawOnTop draw = launch().mDraw;
		tap(draw, draw.buttonX + 10, draw.buttonY + 10);
		// Plays the camera: hands the held callback a 160 x 120 JPEG, which opens the saving
		// dialog.
		ShadowHeldCamera.shots.get(0).onPictureTaken(jpeg(picture(160, 120, Color.BLUE)), MainActivity.mCamera);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A second tap while saving must not reach takePicture; the list stays at one.
		tap(draw, draw.buttonX + 10, draw.buttonY + 10);
		assertEquals("a tap while saving is ignored", 1, ShadowHeldCamera.shots.size());

		// Saving is done once takePictures is true again and the dialog is gone.
		waitUntil(() -> draw.takePictures && !progress.isShowing());
		File[] photos = saved("dusty");
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().matches("dusty\\d+\\.jpg"));
		Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
		// The saved photo keeps the 160 x 120 size it was handed.
		assertEquals(160, photo.getWidth());
		assertEquals(120, photo.getHeight());
		assertTrue(shadowOf(MainActivity.mCamera).isPreviewing());
		// After saving, the shutter works again and a second callback is held.
		tap(draw, draw.buttonX + 10, draw.buttonY + 10);
		assertEquals(2, ShadowHeldCamera.shots.size());
	}

	@Test
	public void flashlight() throws Exception {
		DrawOnTop draw = launch().mDraw;
		// The flashlight position is private, so it is read by reflection.
		int x = ReflectionHelpers.getField(draw, "flashlightX");
		int y = ReflectionHelpers.getField(draw, "flashlightY");
		tap(draw, x + 10, y + 10);
		assertEquals("on", MainActivity.mCamera.getParameters().getFlashMode());
		// When the flash is on, the shown icon is the flashLightOn bitmap itself.
		assertSame(ReflectionHelpers.getField(draw, "flashLightOn"), ReflectionHelpers.getField(draw, "flashlight"));
		tap(draw, x + 10, y + 10);
		assertEquals("off", MainActivity.mCamera.getParameters().getFlashMode());
	}

	@Test
	public void gallery() throws Exception {
		MainActivity main = launch();
		// Written after launch but before the gallery opens, so the gallery lists both. Their
		// widths differ (40 and 60), so the shown picture can be told apart.
		write(new File(folder(), "dusty1.jpg"), picture(40, 30, Color.RED));
		write(new File(folder(), "dusty2.jpg"), picture(60, 20, Color.GREEN));
		tap(main.mDraw, main.mDraw.galleryX + 10, main.mDraw.galleryY + 10);
		ImageSwitcherView view = next(main, ImageSwitcherView.class);
		assertEquals("There are 2 saved images", view.txtView.getText().toString());
		assertEquals(2, view.gallery.getAdapter().getCount());

		// Position 1 with id 1; no row view is needed.
		view.gallery.performItemClick(null, 1, 1);
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.iSwitcher.getCurrentView()).getDrawable()).getBitmap();
		assertEquals(BitmapFactory.decodeFile(view.pics.get(1).getPath()).getWidth(), shown.getWidth());

		// Taken after item 1 was clicked, yet the test expects both send and delete to act on
		// pics.get(0).
		Uri first = view.pics.get(0);
		view.sentToBtn.performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(first, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// The first delete leaves one image and keeps the buttons. The second empties the folder
		// and hides delete and send.
		view.deleteBtn.performClick();
		assertFalse(new File(first.getPath()).exists());
		assertEquals("There are 1 saved images", view.txtView.getText().toString());
		assertEquals(View.VISIBLE, view.deleteBtn.getVisibility());
		view.deleteBtn.performClick();
		assertEquals(0, folder().list().length);
		assertEquals(View.INVISIBLE, view.deleteBtn.getVisibility());
		assertEquals(View.INVISIBLE, view.sentToBtn.getVisibility());
	}

	@Test
	public void imageSize() throws Exception {
		MainActivity main = launch();
		select(main, "Image Size");
		PictureSize sizes = next(main, PictureSize.class);
		ListView list = sizes.getListView();
		// Three sizes are offered, and position 0 is checked as the size in use.
		assertEquals(3, list.getCount());
		assertEquals("320 x 240", list.getItemAtPosition(0));
		assertEquals("800 x 600", list.getItemAtPosition(2));
		assertEquals(0, list.getCheckedItemPosition());

		list.performItemClick(null, 2, 2);
		assertEquals("Image size 800 x 600", ShadowToast.getTextOfLatestToast());
		// The pause releases the camera and the resume opens a new one. Preview then reads the
		// file that PictureSize updated, so the new camera reports 800 x 600.
		app.pause().resume();
		Camera.Size size = MainActivity.mCamera.getParameters().getPictureSize();
		assertEquals(800, size.width);
		assertEquals(600, size.height);
	}

	@Test
	public void reset() throws Exception {
		MainActivity main = launch();
		Bitmap wiped = main.mDraw.bit;
		// Wipes at (50, 60) so that Reset has something to undo.
		touch(main.mDraw, MotionEvent.ACTION_DOWN, 50, 60);
		select(main, "Reset");
		assertTrue(wiped.isRecycled());
		assertNotSame(wiped, main.mDraw.bit);
		assertEquals(main.mDraw.getHeight(), main.mDraw.bit.getHeight());
		// The new bitmap has the dust colour again where the wipe was.
		assertEquals(Color.rgb(0x9c, 0x8b, 0x74), main.mDraw.bit.getPixel(50, 60));
	}

	@Test
	public void about() throws Exception {
		MainActivity main = launch();
		select(main, "About");
		About about = next(main, About.class);
		View root = about.findViewById(android.R.id.content);
		List<String> texts = new ArrayList<>();
		for (TextView text : find(root, TextView.class))
			texts.add(text.getText().toString());
		assertTrue(texts.contains("Dusty Camera"));
		assertEquals(R.drawable.logo,
				shadowOf(find(root, ImageView.class).get(0).getDrawable()).getCreatedFromResId());
		assertEquals(1, find(root, AdView.class).size());

		List<Button> buttons = find(root, Button.class);
		// Buttons come in layout order: the first opens the store page, the second the website.
		buttons.get(0).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", market.getDataString());
		buttons.get(1).performClick();
		assertEquals("http://samplestudio.example/", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void dustMaskFromAnImage() throws Exception {
		MainActivity main = launch();
		select(main, "Load Image");
		DustyImage dusty = next(main, DustyImage.class);
		// The first button starts the image picker.
		find(dusty.findViewById(android.R.id.content), Button.class).get(0).performClick();
		Intent pick = shadowOf(dusty).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		File chosen = write(new File(dusty.getCacheDir(), "chosen.png"), picture(64, 48, Color.GRAY));
		// Answers the pick intent as the picker would, with a file in the app's cache.
		shadowOf(dusty).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		waitUntil(() -> dusty.steamyView.getDrawable() != null);
		// The prefix "dust" would also match "dusty" photos; none exist in this test.
		File[] masks = saved("dust");
		assertEquals(1, masks.length);
		assertTrue(masks[0].getName().matches("dust\\d+\\.jpg"));
		// 64 x 48 is within 640 x 480, so the mask keeps the width.
		assertEquals(64, BitmapFactory.decodeFile(masks[0].getPath()).getWidth());
	}

	@Test
	public void crashRecord() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		// Installed before launch, so the app's TopExceptionHandler captures it as the previous
		// handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		MainActivity main = launch();
		IllegalStateException crash = new IllegalStateException("worker failed");
		Thread worker = new Thread(() -> {
			throw crash;
		});
		worker.start();
		// The handler runs on the dying worker before it ends, so after join the file is written.
		worker.join();
		// The "\A" delimiter makes next() return the whole file.
		try (Scanner trace = new Scanner(main.openFileInput("stack.trace")).useDelimiter("\\A")) {
			assertTrue(trace.next().startsWith("java.lang.IllegalStateException: worker failed"));
		}
		assertSame(crash, handedOn.get(0));
	}
}
