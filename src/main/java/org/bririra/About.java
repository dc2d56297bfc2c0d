/*
 * Builds a fullscreen about screen entirely in code, with no layout resource. A FrameLayout holds
 * a vertical column pinned to the bottom: two buttons that open web addresses, then a logo and
 * three lines of text. An ad banner is added to the frame after the column, so it is drawn on top
 * of it. The ad request is sent only after every view is attached.
 */
package org.bririra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class About extends Activity{
	@Override 
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		
		// Window features must be requested before setContentView; calling requestWindowFeature
		// after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// fullscreen 
		
		FrameLayout lay=new FrameLayout(this);
		setContentView(lay);
		
		// The banner is created here but only attached to the frame further down, after the
		// column, so that it stacks above it.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		TextView viewName=new TextView(this);
		viewName.setText(R.string.app_name);
		viewName.setGravity(Gravity.CENTER);
		TextView viewTitle=new TextView(this);
		viewTitle.setText("Sample Studio 2012");
		viewTitle.setGravity(Gravity.CENTER);
		TextView viewProgr=new TextView(this);
		viewProgr.setText("Programmer: Jane Roe | Patcher: JRX");
		viewProgr.setGravity(Gravity.CENTER);
		
		ImageView logo=new ImageView(this);
		logo.setImageResource(R.drawable.logo);
		LinearLayout secondLayout=new LinearLayout(this);
		secondLayout.setOrientation(LinearLayout.VERTICAL);
		secondLayout.setGravity(Gravity.BOTTOM);
		
		Button visitMarket=new Button(this);
		visitMarket.setText("View other applications");
		// Each button sends an ACTION_VIEW intent for a fixed web address, so any app that handles
		// such links can open it; startActivity throws ActivityNotFoundException if none can.
		visitMarket.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
				About.this.startActivity(i);
			}});
		Button visitSite=new Button(this);
		visitSite.setText("View Web Site");
		visitSite.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://samplestudio.example/"));
				About.this.startActivity(i);		
			}});
		
		// Because the column's gravity is BOTTOM, the children added to it below are packed at the
		// bottom of the screen in the order added: both buttons first, then the logo and the three
		// text lines beneath them.
		lay.addView(secondLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		secondLayout.addView(visitMarket, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(visitSite, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// The banner is added to the FrameLayout after the column and sits at the top of the
		// frame, over the column's area.
		lay.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(viewName, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(viewTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		secondLayout.addView(viewProgr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Initiate a generic request to load it with an ad 
		adView.loadAd(new AdRequest());		
	}
}
