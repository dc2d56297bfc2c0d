/*
 * Lets the user pick a gallery image, turns it into a black, white and grey mask and saves it as a
 * JPEG. onActivityResult decodes the picked image in two passes: one to read its size, one to
 * decode it downsampled towards 640x480. SaveImage then runs on a new thread: it computes a
 * smoothed luminance per pixel and maps each pixel to black at edges, to stepped greys in flat
 * dark areas and to white in flat bright ones. After writing the file it posts to the UI thread to
 * show the result in steamyView, while the progress dialog tracks the work.
 */
package org.bririra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DustyImage extends Activity {
	/**
	 * Shows the most recently saved mask, loaded from its file.
	 */
	ImageView steamyView;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// fullscreen 
		
		FrameLayout lay=new FrameLayout(this);
		setContentView(lay);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		steamyView=new ImageView(this);
		// Button to pick an image from the gallery
		Button btnLoadImage = new Button(this);
		btnLoadImage.setText("Load Image");
		btnLoadImage.setGravity(Gravity.CENTER);
		btnLoadImage.setOnClickListener(new View.OnClickListener() {    
			@Override public void onClick(View view) {    
				Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);    
				// Request code 0 is not checked in onActivityResult; any OK result is handled as a
				// picked image.
				startActivityForResult(choosePictureIntent, 0);   
			}   
		});  
		LinearLayout secondLayout=new LinearLayout(this);
		secondLayout.setOrientation(LinearLayout.VERTICAL);
		secondLayout.setGravity(Gravity.BOTTOM);
		
		lay.addView(secondLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// Top to bottom: banner, load button, then the image view, which fills the remaining
		// height.
		secondLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(btnLoadImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(steamyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		// Initiate a generic request to load it with an ad 
		adView.loadAd(new AdRequest());
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Storing...");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) { 
		super.onActivityResult(requestCode, resultCode, returnedIntent); 
		// Target bounds that the sample size is chosen against.
		final int dw=640, dh=480;
		try {    
			if(resultCode == RESULT_OK){    
				Uri imageFileUri = returnedIntent.getData();    
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();    
				// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight
				// and returns no pixels.
				bmpFactoryOptions.inJustDecodeBounds = true;   
				// The first decode consumes the stream, so it is closed here and reopened before
				// the real decode.
				InputStream in=getContentResolver().openInputStream(imageFileUri);
				BitmapFactory.decodeStream(in, null, bmpFactoryOptions);    
				in.close();
				
				 // E.g. a 3264x2448 image gives ceil(5.1)=6 for both ratios, so it is decoded with
				 // inSampleSize 6.
				 int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)dh);    
				 int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)dw);    
				 
				  // Sampling happens only when both sides exceed the bounds, using the larger
				  // ratio; a 1000x400 image (ratios 2 and 1) is decoded at full size.
				  if (heightRatio > 1 && widthRatio > 1){    
				    if (heightRatio > widthRatio){    
				    bmpFactoryOptions.inSampleSize = heightRatio;    
				    }    
				    else {    
				    bmpFactoryOptions.inSampleSize = widthRatio;     
				    }    
				  }    
			    bmpFactoryOptions.inJustDecodeBounds = false;     
			    in=getContentResolver().openInputStream(imageFileUri);
			    Bitmap bmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);   
			    in.close();
				progressDialog.setProgress(0);
				progressDialog.show();
				// The pixel loops and file writing run off the UI thread while the dialog is
				// shown.
				new Thread(new SaveImage(bmp)).start();    
			}}
		catch(IOException e){    
		}	
	}	
	

	// Turns the chosen image into a dust mask and saves it
	class SaveImage implements Runnable{
		Bitmap bitmap;
		SaveImage(Bitmap bitmap){
			this.bitmap=bitmap;
		}
		@Override
		public void run() {
			int width=bitmap.getWidth();
			int height=bitmap.getHeight();
			int picLength=width*height;
			int pixels[]=new int[picLength];
			bitmap.getPixels(pixels,0,width,0,0,width,height);
			int luminances[]=new int[width*height];
				
			for(int y=0; y<height; y++){	
				// The first pass reports 0 to 50 percent, updating only on multiples of 10; e.g.
				// with height 480, row 96 gives 10.
				int perc=(int) (((float)(y*50))/(height));
				if(perc%10==0)
					progressDialog.setProgress(perc);
				int currentWidth=y*width;
				for(int x=0; x<width; x++){
					int pixel=pixels[currentWidth+x];
					int r=(pixel>>16)&0xFF, g=(pixel>>8)&0xFF, b=(pixel)&0xFF;
					// Grey pixels keep their value; other pixels use (r+2g+b)/4, weighting green
					// twice.
					if(r==g&&g==b){
						luminances[currentWidth+x]=r;
					}else{
						luminances[currentWidth+x]=(r+g+g+b)>>2;
					}
					// The smoothing is done in place, so the left, upper and upper-left neighbours
					// are already smoothed; e.g. 100 with neighbours 90, 80, 70 becomes
					// (200+240)/5 = 88.
					if(y>0&&x>0){
						//quick smooth
						luminances[currentWidth+x]=luminances[currentWidth+x]+luminances[currentWidth+x]+luminances[currentWidth+x-1]+luminances[currentWidth+x-width]+luminances[currentWidth+x-width-1];
						luminances[currentWidth+x]/=5;
					}	
				}
			}
			// The source is no longer needed once luminances hold every pixel.
			bitmap.recycle();
			bitmap=null;
			// The loop stops at height-1 because each pixel is compared with the one below. Reads
			// of x+1 and x+width always hit values not yet turned into colours. The last row then
			// takes the colours of the row above.
			for(int y=0; y<height-1; y++){
				int perc=(int) (((float)(y*100))/(height));
				int currentWidth=y*width;
				for(int x=0; x<width; x++){
					// The larger of the differences to the right and lower neighbours decides
					// whether a pixel lies on an edge.
					int dif=Math.max(Math.abs(luminances[currentWidth+x]-luminances[currentWidth+x+1]), Math.abs(luminances[currentWidth+x]-luminances[currentWidth+x+width]));
					int c=luminances[currentWidth+x];
					if(dif<DrawOnTop.edge_t){
						if(c<(DrawOnTop.color_bound*6)){
							// Dark flat values round up to the next multiple of 10, even when
							// already one: 23 becomes 30 and 30 becomes 40, so values under 60
							// give greys from 10 to 60.
							c+=DrawOnTop.color_bound-c%DrawOnTop.color_bound;
							luminances[currentWidth+x]=Color.rgb(c, c, c);
						}else{
							luminances[currentWidth+x]=Color.WHITE;
						}
					}else{
						luminances[currentWidth+x]=Color.BLACK;
					}
				}
			}
			// With only one row there is no row above to copy from.
			if(height>1)
				System.arraycopy(luminances, (height-2)*width, luminances, (height-1)*width, width);
			// The array now holds packed colours and is turned directly into the output bitmap.
			bitmap=Bitmap.createBitmap(luminances, width, height, Bitmap.Config.ARGB_8888);
			File newFile = new File(Environment.getExternalStorageDirectory()+"/dusty_camera/dust"+System.currentTimeMillis()+".jpg");
			try {								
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
			progressDialog.dismiss();
			progressDialog.setProgress(0);
			// Built before the UI hand-off so that the posted Runnable shows the file just
			// written.
			final Uri uri=Uri.parse("file://"+newFile.getAbsolutePath());
			// Views may only be touched on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					steamyView.setImageURI(uri);
				}
			});
			
		}
	}
}
