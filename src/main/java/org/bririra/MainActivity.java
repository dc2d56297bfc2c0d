/*
 * Runs the camera screen: a camera preview with a drawing overlay and an ad banner layered above
 * it. Its options menu opens the size, image and about screens or resets the overlay. The camera
 * is held in the static mCamera from onResume to onPause, so it is opened on each return to the
 * foreground and released whenever the activity pauses. onResume also makes sure the dusty_camera
 * folder for saved images exists.
 */
package org.bririra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

public class MainActivity extends Activity {
	private final String TAG="Dusty Camera";

	/**
	 * Static, so the instance is reachable as MainActivity.mCamera. It is null while the activity
	 * is paused.
	 */
	public static Camera mCamera;
	private Preview mPreview;
	
	public DrawOnTop mDraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, so an uncaught exception in any thread of the process goes to
		// TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		// Without mounted external storage, a dialog that Back cannot dismiss is shown, and its OK
		// ends the process. The setup below still runs while the dialog is up.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setCancelable(false);// This blocks the 'BACK' button
			ad.setTitle(getResources().getString(R.string.app_name));
			ad.setMessage("This application needs external memoty to run. Please insert an SDCard.");
			ad.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					System.exit(0);
				}
			});
			ad.show();
		}
		
		// requestWindowFeature has to come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mDraw = new DrawOnTop(this,this);
		// The overlay handles its own touches.
		mDraw.setOnTouchListener(mDraw);

		mPreview = new Preview(this,mDraw,this);
		// The preview fills the window, and addContentView then layers a full-size frame holding
		// the overlay and the ad on top of it.
		setContentView(mPreview);
		
		FrameLayout lay=new FrameLayout(this);
		
		addContentView(lay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		lay.addView(mDraw,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.addView(adView,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));		
		adView.loadAd(new AdRequest());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mnuiPictureSize=
			menu.add(Menu.NONE, 0, Menu.NONE, "Image Size");
		MenuItem mnuiLoadPicture=
			menu.add(Menu.NONE, 1, Menu.NONE, "Load Image");
		MenuItem mnuiReset=
			menu.add(Menu.NONE, 2, Menu.NONE, "Reset");
		MenuItem mnuiAbout=
			menu.add(Menu.NONE, 3, Menu.NONE, "About");
		// Makes the items of group NONE, which is all of them, checkable as an exclusive set.
		menu.setGroupCheckable(Menu.NONE, true, true);
		mnuiPictureSize.setIcon(R.drawable.size);
		mnuiReset.setIcon(R.drawable.reset);
		mnuiLoadPicture.setIcon(R.drawable.load_image);
		mnuiAbout.setIcon(R.drawable.about);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent=null;		
		int id=item.getItemId();
		
		// Id 3 (About) reaches the default branch.
		switch (id) {
		case 0: //picture size
			myIntent=new Intent(this,PictureSize.class);
			startActivity(myIntent);
			break;
			
		case 1: //load Image
			myIntent=new Intent(this,DustyImage.class);
			startActivity(myIntent);	
			break;
			
		case 2: //reset
			mDraw.reset();
			break;
			
		// Any id other than 0 to 2 also lands here.
		default: //about
			myIntent=new Intent(this,About.class);
			startActivity(myIntent);
			break;
		}
		return true;
	}
	private void createSteamyFolder(){
		File root=new File(Environment.getExternalStorageDirectory()+"/dusty_camera");
		if(!root.exists()){
			root.mkdirs();
		}
	}
	
	protected void onResume() {
		super.onResume();

		requestCamera();

		createSteamyFolder();
	}

	/**
	 * Opens a camera only when none is held, so repeated calls keep a single instance. Camera.open
	 * throws if the camera is in use elsewhere.
	 */
	public void requestCamera() {
		if(mCamera==null) {
			mCamera = Camera.open();
			mPreview.setCamera(mCamera);
		}
	}

	protected void onPause() {
		super.onPause();

		// The preview is stopped and its callback cleared before release, so no frame reaches a
		// released camera. Nulling mCamera lets the next onResume reopen it.
		if(mCamera!=null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}
}
