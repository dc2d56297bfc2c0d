/*
 * Lets the user choose the picture size from a list kept in the private file dust_properties.ini.
 * The file's first line is the current width,height, and its second line lists all choices as flat
 * width,height pairs. onCreate turns the pairs into labels and keeps the current one's index in
 * pos, and onResume checks that row. A click rewrites the file with a new first line and the same
 * second line.
 */
package org.bririra;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureSize extends ListActivity{
	final String FILENAME="dust_properties.ini";
	
	private String totalSizes;
	private int pos;
	
	public void onCreate(Bundle icicle) {
		//get the option for picture size
		super.onCreate(icicle);
		FileInputStream fin=null;
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fin=openFileInput(FILENAME);
			DataInputStream in=new DataInputStream(fin);
			// An IOException, such as a missing file, is caught below and leaves the list without
			// an adapter.
			String[] sizes=in.readLine().split(",");
			String width=sizes[0];
			String height=sizes[1];
			totalSizes=in.readLine();
			sizes=totalSizes.split(",");
			in.close();
			
			// The pairs halve the count: 640,480,320,240 gives 640 x 480 and 320 x 240. pos
			// becomes the index that matches the first line, or stays 0.
			String[] names=new String[sizes.length>>1];
			for(int i=0,j=0;i<sizes.length;i+=2,j++){
				names[j]=sizes[i]+" x "+sizes[i+1];
				if((width+" x "+height).equals(names[j]))
					pos=j;
			}
			
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, names);
			setListAdapter(adapter);
		} catch (IOException e) {
			
		}finally{
			try {
				if(fin!=null)
					fin.close();
			} catch (IOException e) {
				
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Puts the check mark on the current size each time the screen resumes.
		getListView().setItemChecked(pos,true);
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = this.getListAdapter().getItem(position);
	    String keyword = o.toString();
	    
	    try{
	    	FileOutputStream fos=openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    	// A label such as 640 x 480 is written back as 640,480, followed by the unchanged
	    	// list, which keeps the format onCreate reads.
	    	fos.write(keyword.replace(" x ",",").getBytes());
	    	fos.write(("\n"+totalSizes).getBytes());
	    	fos.flush();
	    	fos.close();
	    	pos=position;
	    	Toast.makeText(this, "Image size "+keyword,Toast.LENGTH_SHORT).show();
	    }catch(IOException e){
	    }
		super.onListItemClick(l, v, position, id);
	}
}
