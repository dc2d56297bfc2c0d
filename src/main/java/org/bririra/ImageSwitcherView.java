/*
 * Shows the images saved in the dusty_camera folder of external storage. The screen has a count
 * label, a strip of thumbnails and a large fading view of the chosen image, with buttons to delete
 * or share it. onCreate reads the folder once into pics, and the thumbnail adapter, the click
 * handlers and the label all read that one list. Deleting an image removes both the file and its
 * entry, then resets the adapter so the strip matches pics again. makeView supplies the image
 * views that the switcher fades between.
 */
package org.bririra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;

public class ImageSwitcherView extends Activity implements ViewSwitcher.ViewFactory{
	ImageSwitcher iSwitcher;
	Gallery gallery;
	ImageButton deleteBtn;
	ImageButton sentToBtn;
	/**
	 * File URIs of the folder's entries, in listing order. It stays null when the folder is
	 * missing or empty, and the adapter and handlers test for that.
	 */
	ArrayList<Uri> pics=null;
	TextView txtView;
	boolean max=true;
	LinearLayout lay;
	
	Context ctx;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ctx=this;
	
		String forUrl=Environment.getExternalStorageDirectory()+"/dusty_camera/";
		
		File f=new File(forUrl);
		// File.list returns null when the path is not a readable directory, so a null result and
		// zero entries lead to the same message.
		String[] files=f.list();
		txtView=new TextView(this);
		txtView.setTextSize(24f);
		txtView.setGravity(Gravity.CENTER);
		
		if(files!=null){
			if(files.length>0){
				//display the contents of the files folder and the number of images!
				pics=new ArrayList<Uri>(files.length);
				for(int i=0;i<files.length;i++)
					pics.add(Uri.parse("file://"+forUrl+files[i]));
				txtView.setText("There are "+files.length+" saved images");
			}
			else{
				txtView.setText("There are no saved images");
			}
		}
		else{
			txtView.setText("There are no saved images");
		}
		
		iSwitcher=new ImageSwitcher(this);
		// setFactory makes the switcher call makeView to build the views it alternates between, so
		// it has to run before any setImageURI call.
		iSwitcher.setFactory(this);
		iSwitcher.setBackgroundColor(Color.blue(0x81));
		iSwitcher.setInAnimation(AnimationUtils.loadAnimation(
        		this, android.R.anim.fade_in));
		iSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
        		this, android.R.anim.fade_out));
		
		// When files has entries, pics was filled from it, so the first image is shown at start.
		if(files!=null && files.length>0 && pics.size()>0)
			iSwitcher.setImageURI(pics.get(0));
		
		//add a gallery of all the images on the sdcard
		
		gallery=new Gallery(this);
		gallery.setSpacing(3);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's count equals pics.size(), so a clicked position indexes pics
				// directly.
				if(pics!=null && pics.size()>0)
					iSwitcher.setImageURI(pics.get(position));
			}
		});
		//add a button to delete the selected image and load the image at the next
		//position
		//add one button to sent this selected image
		
		deleteBtn=new ImageButton(this);
		deleteBtn.setImageResource(R.drawable.deletepic);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the gallery's selected position, where -1 means nothing is selected, as
				// with an empty list.
				int pos=gallery.getSelectedItemPosition();
				if(pos!=-1){
					File file=new File(pics.get(pos).getPath());
					file.delete();
					pics.remove(pos);
					//refresh the gallery with the remaining images
					gallery.setAdapter(new ImageAdapter(ctx));
					pos=gallery.getSelectedItemPosition();
					// -1 here means the last image was deleted, so the switcher is cleared and
					// both buttons are hidden.
					if(pos==-1){
						iSwitcher.setImageURI(null);
						deleteBtn.setVisibility(View.INVISIBLE);
						sentToBtn.setVisibility(View.INVISIBLE);
					}
					else{
						iSwitcher.setImageURI(pics.get(pos));
					}
					//refresh the text view
					txtView.setText("There are "+pics.size()+" saved images");
				}
			}
		});
		
		sentToBtn=new ImageButton(this);
		sentToBtn.setImageResource(R.drawable.sentto);
		sentToBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos=gallery.getSelectedItemPosition();
				if(pos!=-1){
					// Offers the selected image's file URI, through a system chooser, to apps that
					// accept an image/jpeg send.
					Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
					picMessageIntent.setType("image/jpeg");
					picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM,pics.get(pos));
					startActivity(Intent.createChooser(picMessageIntent, "Send your image using:"));
				}
			}
		});
		
		lay=new LinearLayout(this);
		setContentView(lay);
		// Vertical stack: the label, the thumbnail strip, then a frame that fills the rest and
		// holds the switcher with the buttons overlaid.
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(txtView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lay.addView(gallery,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		FrameLayout flay=new FrameLayout(this);
		
		flay.addView(iSwitcher,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// The buttons are added only when there were images at creation, so with an empty folder
		// the frame holds the switcher alone.
		if(pics!=null && pics.size()>0){			
			FrameLayout.LayoutParams lp=
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.BOTTOM|Gravity.LEFT;
			flay.addView(deleteBtn,lp);
			lp=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.BOTTOM|Gravity.RIGHT;
			flay.addView(sentToBtn,lp);
		}
		
		lay.addView(flay,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	//the factory is used automatically by the image switcher to create views:
	@Override
	public View makeView() {
		// Called by the switcher for each view it holds. FIT_CENTER keeps the whole image visible
		// at its own aspect ratio.
		ImageView iView = new ImageView(this);
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setBackgroundColor(Color.blue(0x81));
		iView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return iView;
	}
	
	/**
	 * Thumbnail adapter that reads the outer activity's pics directly instead of keeping its own
	 * copy.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context ctx;
	    
	    public ImageAdapter(Context context) {
	        ctx = context;
	    }

	    public int getCount() {
	        return pics==null?0:pics.size();
	    }

	    /**
	     * Item and id are both just the position, and callers index pics themselves.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new ImageView is built on every call, without reusing convertView.
	        ImageView iView = new ImageView(ctx);
	        if(pics!=null && pics.size()>0)
	        	iView.setImageURI(pics.get(position));
	        iView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	        iView.setScaleType(ImageView.ScaleType.FIT_XY);
	        // These params replace the ones set two lines above, so each thumbnail is an 80 by 80
	        // pixel cell that FIT_XY stretches the image to fill.
	        iView.setLayoutParams(new Gallery.LayoutParams(80,80));
	        return iView;
	    }

	}

}
