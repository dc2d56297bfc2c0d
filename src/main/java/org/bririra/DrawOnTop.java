/*
 * Draws a partly transparent "dust" mask with capture, gallery and flashlight buttons over it, and
 * lets touches wipe the mask away. onSizeChanged scales the mask to the view, places the buttons
 * and checks whether the camera supports flash. onTouch erases transparent strokes into the mask
 * while a finger is down, and runs a button's action when it lifts over that button. A capture
 * calls takePicture with jpegCallback, which shows the progress dialog and starts SaveImage on a
 * new thread. SaveImage blends the same mask bitmap over the photo, writes a JPEG, restarts the
 * preview and reopens the takePictures gate.
 */
package org.bririra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class DrawOnTop extends View implements View.OnTouchListener, View.OnClickListener{
	String msg="";
	private int width;
	private int height;
	int[] colors;
	final int FRAME_SKIP=4;
	int skipFrame;
	Bitmap bit=null;
	private Canvas canvasBit;
	long time=System.currentTimeMillis();
	/**
	 * Read by DustyImage: a neighbour luminance difference below edge_t counts as flat, and flat
	 * values below color_bound*6 are stepped up in bands of color_bound.
	 */
	static final int edge_t=8;
	static final int color_bound=10;
	MainActivity parent;
	int length=0;
	int buttonX=0;
	int buttonY=0; 
	int galleryX=0;
	int galleryY=0;
	private final Bitmap buttonUp;
	private final Bitmap buttonDown;
	private final Bitmap galleryUp;
	private final Bitmap galleryDown;
	private final Bitmap flashLightOff;
	private final Bitmap flashLightOn;
	private Bitmap button; 
	private Bitmap gallery;
	private Bitmap flashlight;
	private int flashlightX;
	private int flashlightY;
	private ProgressDialog progressDialog;
	Matrix matrix=new Matrix();
	/**
	 * Gate for capture: false from takePicture until SaveImage finishes, so a second capture
	 * cannot start while one is being saved.
	 */
	boolean takePictures=true;	
	int progress=0;
	/**
	 * Static, so the flashlight state is shared by every instance and can be set through
	 * setExistFlashlight without an instance.
	 */
	private static boolean existFlashlight=false;
	
	public DrawOnTop(Context context, MainActivity parent) {
		super(context);
		this.parent=parent;
		this.skipFrame=FRAME_SKIP-1;

		buttonUp=BitmapFactory.decodeResource(getResources(), R.drawable.buttonup);
		buttonDown=BitmapFactory.decodeResource(getResources(), R.drawable.buttondown);
		galleryUp=BitmapFactory.decodeResource(getResources(), R.drawable.gallery_0);
		galleryDown=BitmapFactory.decodeResource(getResources(), R.drawable.gallery_1);
		flashLightOff=BitmapFactory.decodeResource(getResources(), R.drawable.flashlight_0);
		flashLightOn=BitmapFactory.decodeResource(getResources(), R.drawable.flashlight_1);
		button=buttonUp;
		gallery=galleryUp;
		flashlight=flashLightOff;
		progressDialog=new ProgressDialog(getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Storing...");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);

		// Decoded at resource size; onSizeChanged replaces it with a copy scaled to the view.
		bit=BitmapFactory.decodeResource(parent.getResources(), R.drawable.dust);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// colors gets one slot per view pixel, reallocated on each size change.
		length=w*h;
		colors=new int[length];
		// Both right-hand buttons use buttonUp's size and a 5px margin; e.g. w=800, h=480 and a
		// 64x64 image give capture at (731, 411) and gallery at (731, 208).
		buttonX=w-buttonUp.getWidth()-5;
		buttonY=h-buttonUp.getHeight()-5;
		galleryX=w-buttonUp.getWidth()-5;
		galleryY=(h-buttonUp.getHeight())/2;

		// requestCamera runs first so that the parameters below can be read.
		if(MainActivity.mCamera==null)
			parent.requestCamera();
		Camera.Parameters p=MainActivity.mCamera.getParameters();
		List<String> lightModes=p.getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without flash, so the flashlight button
		// stays hidden; the loop stops at the first "on" mode.
		if(lightModes!=null)
			for(Iterator<String> iterator=lightModes.iterator(); iterator.hasNext();)
				if(iterator.next().equals("on")){
					setExistFlashlight(true);
					flashlightX=w-flashLightOn.getWidth()-5;
					flashlightY=5;
					break;
				}
		width=w;
		height=h;
		// Stretched to exactly the view size and copied as mutable ARGB_8888, because a Canvas can
		// only draw into a mutable bitmap and erased pixels need an alpha channel.
		bit=Bitmap.createScaledBitmap(bit, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Relies on width and height set by onSizeChanged; it reloads the mask from the resource,
	 * fully covering the view again.
	 */
	public void reset(){
		bit.recycle();
		bit=BitmapFactory.decodeResource(parent.getResources(), R.drawable.dust);
		bit=Bitmap.createScaledBitmap(bit, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		invalidate();
	}
	public static void setExistFlashlight(boolean exist){
		existFlashlight=exist;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	

		Paint paint=new Paint();		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		if(bit!=null){
			Paint ap=new Paint();
			// Alpha 210 of 255 is the same level SaveImage uses, so the saved photo shows the mask
			// as it looked on screen; the matrix stays identity because bit already matches the
			// view size.
			ap.setAlpha(ALPHA_LEVEL);
			canvas.drawBitmap(bit, matrix, ap);
			// Draw the in-app buttons.
			canvas.drawBitmap(button, buttonX, buttonY, paint);
			canvas.drawBitmap(gallery, galleryX, galleryY, paint);	
			if(existFlashlight)
				canvas.drawBitmap(flashlight, flashlightX, flashlightY, paint);	
		}
	}

	/**
	 * -1 marks "no previous point", so a new stroke is not joined to where the last one ended.
	 */
	float prevX=-1;
	float prevY=-1;
	@Override
	public boolean onTouch(View view, MotionEvent evt) {
		// Down and move only update the pressed images or erase; actions fire on every other
		// action, such as up or cancel.
		if(evt.getAction()==MotionEvent.ACTION_MOVE||evt.getAction()==MotionEvent.ACTION_DOWN){
			if(evt.getX()>buttonX&&evt.getX()<buttonX+button.getWidth()&&evt.getY()>buttonY&&
					evt.getY()<buttonY+button.getHeight()){
				button=buttonDown;
				gallery=galleryUp;
			}else
			if(evt.getX()>galleryX&&evt.getX()<galleryX+gallery.getWidth()&&evt.getY()>galleryY&&
					evt.getY()<galleryY+gallery.getHeight()){
				button=buttonUp;
				gallery=galleryDown;
			}else{
				button=buttonUp;
				gallery=galleryUp;
				Paint ap=new Paint();
				// SRC mode with a transparent colour replaces pixels with fully transparent ones,
				// whereas normal blending of transparent paint would leave the mask unchanged.
				ap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				// A stroke width of 40 equals the circle's diameter (radius 20), so the lines
				// joining successive points are as wide as the dots.
				ap.setStrokeWidth(40);
				ap.setColor(Color.TRANSPARENT);		
				canvasBit=new Canvas(bit);
				canvasBit.drawCircle(evt.getX(), evt.getY(), 20, ap);
				if(prevX!=-1)
					canvasBit.drawLine(prevX, prevY, evt.getX(), evt.getY(), ap);
				prevX=evt.getX();
				prevY=evt.getY();
			}		
		}else{
			prevX=-1;
			prevY=-1;
			button=buttonUp;
			gallery=galleryUp;
			// The button images are reset first, so these hit tests use the "up" bitmaps' sizes.
			if(evt.getX()>buttonX&&evt.getX()<buttonX+button.getWidth()&&evt.getY()>buttonY&&
					evt.getY()<buttonY+button.getHeight()){
				try{
					// Any failure to capture is ignored here; captureImage has already reopened
					// the gate if takePicture threw.
					captureImage();
				}catch(Exception e){}
			}else
			if(evt.getX()>galleryX&&evt.getX()<galleryX+gallery.getWidth()&&evt.getY()>galleryY&&
					evt.getY()<galleryY+gallery.getHeight()){
				Intent myIntent = new Intent(getContext(), ImageSwitcherView.class);
				getContext().startActivity(myIntent);			
			}else
			if(existFlashlight&&evt.getX()>flashlightX&&evt.getX()<flashlightX+flashlight.getWidth()&&evt.getY()>flashlightY&&
					evt.getY()<flashlightY+flashlight.getHeight()){
				// The displayed image is the only record of whether flash is on, so the toggle is
				// decided by comparing references.
				if(flashlight==flashLightOff){
					flashlight=flashLightOn;
					Camera.Parameters p=MainActivity.mCamera.getParameters();
					p.setFlashMode("on");
					MainActivity.mCamera.setParameters(p);
				}
				else{
					flashlight=flashLightOff;
					Camera.Parameters p=MainActivity.mCamera.getParameters();
					p.setFlashMode("off");
					MainActivity.mCamera.setParameters(p);
				}
			}else{
				Paint ap=new Paint();
				ap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				ap.setStrokeWidth(40);
				ap.setColor(Color.TRANSPARENT);		
				// A tap released outside the controls erases a single dot.
				canvasBit=new Canvas(bit);
				canvasBit.drawCircle(evt.getX(), evt.getY(), 20, ap);
			}
		}
		// Redraws after every event so erasing and button images show at once.
		invalidate();
		return true;
	}


	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// Decoding and writing run on a new thread so that the saving work is kept off this
		// callback.
		public void onPictureTaken(final byte[] data, final Camera camera) {
			progressDialog.setProgress(0);
			progressDialog.show();
			new Thread(new SaveImage(data, camera)).start();
		}};	

	@Override
	public void onClick(View view) {
		try{
			captureImage();
		}catch(Exception e){}		
	}
	/**
	 * takePictures is cleared before takePicture and set again at the end of SaveImage.run, or
	 * when takePicture throws, so taps in between are ignored.
	 */
	private void captureImage() throws Exception {
		if (takePictures) {
			takePictures = false;
			try{
				// Only the JPEG callback is given; shutter and raw callbacks are null.
				MainActivity.mCamera.takePicture(null, null,  jpegCallback);
			}catch(RuntimeException e){
				takePictures = true;
				throw e;
			}
		}
	}

	private int ALPHA_LEVEL=210;
	class SaveImage implements Runnable{
		byte[] data;
		Camera camera;
		SaveImage(byte[] data, Camera camera){
			this.data=data;
			this.camera=camera;			
		}
		@Override
		public void run() {
			progressDialog.setProgress(0);				
			// Decoded bitmaps are not guaranteed mutable, so it is copied to allow a Canvas to
			// draw on it.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canv=new Canvas(bitmap);
			Paint ap=new Paint();
			ap.setAlpha(ALPHA_LEVEL);
			Matrix mat=new Matrix();
			// Stretches the screen-sized mask to the photo; e.g. a 2048x1536 photo over an 800x480
			// mask scales by 2.56 and 3.2.
			mat.postScale((float)bitmap.getWidth()/bit.getWidth(), (float)bitmap.getHeight()/bit.getHeight());
			canv.drawBitmap(bit, mat, ap);
			progressDialog.setProgress(50);							

			try {
				// Precondition: the dusty_camera folder must already exist, because createNewFile
				// does not create parent folders and throws IOException without them.
				File newFile = new File(Environment.getExternalStorageDirectory()+"/dusty_camera/dusty"+System.currentTimeMillis()+".jpg");
				if (!newFile.exists())
					newFile.createNewFile();
				FileOutputStream out = new FileOutputStream(newFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				bitmap.recycle();
			} catch (IOException e) {
			} 
			progressDialog.setProgress(100);					
			// takePicture stops the preview, so it is restarted before the gate reopens.
			MainActivity.mCamera.startPreview();
			takePictures = true;	
			progressDialog.dismiss();
			progressDialog.setProgress(0);
		}}
	void setSkipFrame(int skip){
		skipFrame=skip;
	}
}
