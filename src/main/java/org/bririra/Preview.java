/*
 * Ties a camera's preview to this view's surface. setCamera and surfaceCreated both lead to
 * startPreview, which goes ahead only when a camera and a surface both exist, so either may arrive
 * first. surfaceDestroyed clears the surface flag and stops the preview. Before a handed-in camera
 * previews, applyPictureSize sets its picture size from the private file, or writes that file from
 * the camera when it is missing.
 */
package org.bririra;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the camera preview. The preview runs while both a camera and a surface exist. A camera
 * handed in gets the picture size stored by PictureSize; the first camera writes that file.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback{
	final String FILENAME="dust_properties.ini";
	
	private Camera camera;
	/**
	 * Set and cleared only by the surface callbacks; startPreview checks it before touching the
	 * camera.
	 */
	private boolean hasSurface=false;
	
	public Preview(Context context, DrawOnTop draw, MainActivity parent) {
		super(context);
		getHolder().addCallback(this);
		// Needed for camera previews before Android 3.0.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Null detaches the camera before it is released.
	 */
	public void setCamera(Camera camera) {
		this.camera=camera;
		if(camera!=null){
			applyPictureSize();
			startPreview();
		}
	}

	/**
	 * Line 1 of the file is the size in use, "width,height"; line 2 every size the camera offers.
	 */
	private void applyPictureSize(){
		Camera.Parameters p=camera.getParameters();
		// An IOException from the file is swallowed, which leaves the camera at its current
		// picture size.
		try {
			if(getContext().getFileStreamPath(FILENAME).exists()){
				BufferedReader in=new BufferedReader(new InputStreamReader(getContext().openFileInput(FILENAME)));
				String[] size=in.readLine().split(",");
				in.close();
				p.setPictureSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
				// The new size takes effect only once the parameters are set back on the camera.
				camera.setParameters(p);
			}else{
				Camera.Size current=p.getPictureSize();
				StringBuilder sizes=new StringBuilder(current.width+","+current.height+"\n");
				for(Camera.Size s:p.getSupportedPictureSizes())
					sizes.append(s.width).append(',').append(s.height).append(',');
				// Drops the comma after the last size: current 640 x 480 with sizes 320 x 240 and
				// 640 x 480 gives "640,480\n320,240,640,480".
				sizes.setLength(sizes.length()-1);
				FileOutputStream fos=getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(sizes.toString().getBytes());
				fos.close();
			}
		} catch (IOException e) {
		}
	}

	private void startPreview(){
		if(camera==null||!hasSurface)
			return;
		try {
			// The display must be attached before startPreview is called.
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface=true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface=false;
		// Only stops the preview; the camera is not released here.
		if(camera!=null)
			camera.stopPreview();
	}
}
