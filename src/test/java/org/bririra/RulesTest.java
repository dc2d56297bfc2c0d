/*
 * Builds screens directly, without going through the launcher, to check the rules the jobs rely
 * on. These are the menu's order, ids and icons; how PictureSize reads the size file or copes
 * without it; the dust mask's thresholds; when a chosen image is subsampled; and the gallery with
 * no folder.
 */
package org.bririra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void menuOffersEachScreenWithItsIcon() throws Exception {
		MainActivity main = launch();
		main.openOptionsMenu();
		Menu menu = shadowOf(main).getOptionsMenu();
		String[] titles = {"Image Size", "Load Image", "Reset", "About"};
		int[] icons = {R.drawable.size, R.drawable.load_image, R.drawable.reset, R.drawable.about};
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle());
			// Each item's id equals its position.
			assertEquals(i, menu.getItem(i).getItemId());
			assertEquals(icons[i], shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId());
		}
	}

	@Test
	public void pictureSizeChecksTheSizeInUseAndBearsAMissingFile() throws Exception {
		ListView empty = Robolectric.buildActivity(PictureSize.class).setup().get().getListView();
		// With no size file, the list is empty rather than failing.
		assertEquals(0, empty.getCount());

		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("dust_properties.ini", 0)) {
			out.write("640,480\n320,240,640,480,800,600".getBytes());
		}
		ListView list = Robolectric.buildActivity(PictureSize.class).setup().get().getListView();
		// The file's first line, 640,480, is the second of the three sizes, so position 1 is
		// checked.
		assertEquals(1, list.getCheckedItemPosition());
	}

	@Test
	public void dustMaskMakesEdgesBlackAndFlatAreasGreyOrWhite() throws Exception {
		folder().mkdirs();
		DustyImage dusty = Robolectric.buildActivity(DustyImage.class).setup().get();
		int[] pixels = new int[64 * 32];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i % 64 < 32 ? Color.rgb(40, 40, 40) : Color.rgb(200, 200, 200);
		// SaveImage runs on the test thread here, so the mask exists as soon as run returns.
		dusty.new SaveImage(Bitmap.createBitmap(pixels, 64, 32, Bitmap.Config.ARGB_8888)).run();
		Bitmap mask = BitmapFactory.decodeFile(saved("dust")[0].getPath());
		// The tolerance of 3 allows for JPEG loss in the saved mask.
		assertEquals("a dark flat area rounds up to the next ten", 50, Color.red(mask.getPixel(10, 16)), 3);
		assertEquals("the edge is black", 0, Color.red(mask.getPixel(32, 16)), 3);
		assertEquals("a light flat area is white", 255, Color.red(mask.getPixel(50, 16)), 3);
	}

	@Test
	public void chosenImageIsSubsampledOnlyWhenBothSidesExceed640x480() throws Exception {
		folder().mkdirs();
		DustyImage dusty = Robolectric.buildActivity(DustyImage.class).setup().get();
		// Each row is the chosen width and height, then the expected mask width and height. 1300 x
		// 500 exceeds 640 x 480 on both sides, and both sides are divided by 3 and rounded down to
		// 433 x 166. 2000 x 400 is only 400 high, so it is kept whole.
		int[][] sizes = {{1300, 500, 433, 166}, {2000, 400, 2000, 400}};
		for (int[] size : sizes) {
			File chosen = write(new File(dusty.getCacheDir(), "chosen.png"), picture(size[0], size[1], Color.GRAY));
			// Old masks are removed so that saved("dust")[0] is this round's.
			for (File old : saved("dust"))
				old.delete();
			Object shown = dusty.steamyView.getDrawable();
			shadowOf(dusty).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
			// The second round starts with the first mask shown, so it waits for a different
			// drawable.
			waitUntil(() -> dusty.steamyView.getDrawable() != shown);
			Bitmap mask = BitmapFactory.decodeFile(saved("dust")[0].getPath());
			assertEquals(size[2], mask.getWidth());
			assertEquals(size[3], mask.getHeight());
		}
	}

	@Test
	public void galleryWithNoFolderSaysSoAndHasNoButtons() throws Exception {
		ImageSwitcherView view = Robolectric.buildActivity(ImageSwitcherView.class).setup().get();
		assertEquals("There are no saved images", view.txtView.getText().toString());
		assertEquals(0, view.gallery.getCount());
		// With no folder, the buttons are never added to the layout.
		assertNull(view.deleteBtn.getParent());
		assertNull(view.sentToBtn.getParent());
	}
}
