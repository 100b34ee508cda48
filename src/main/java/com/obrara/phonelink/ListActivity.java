/*
 * Shows a grid without a title bar listing either navigation apps or music apps, chosen by the
 * integer type extra of the starting intent: 1 means navigation and any other value means music.
 * onCreate puts a ListHandler in the static handler field and onDestroy clears it, so other code
 * can reach the screen only while it exists. Cell size comes from the screen height minus the
 * status bar height, which is read through reflection on an internal resource class.
 */
package com.obrara.phonelink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ListActivity extends Activity {
	public static ListHandler handler = null;
	public static int itemSize = 0;	
	TextView titleText;	
	GridView gridView = null;
	int type = 0;
	boolean itemClicked = false;
	
    Class statusBarClass = null;
    Object resourceObject = null;
    Field heightField = null;
    int statusBarResId = 0;
    int statusBarHeight = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browse_app_list);            
        handler = new ListHandler(this);
        gridView = findViewById(R.id.gridviewApp);
		//自动检测status bar高度
        try {
            // If the internal class or field cannot be found, the catch sets the status bar height
            // to 0 and the full screen height is used.
            statusBarClass = Class.forName("com.android.internal.R$dimen");
            resourceObject = statusBarClass.newInstance();
            heightField = statusBarClass.getField("status_bar_height");
            statusBarResId = Integer.parseInt(heightField.get(resourceObject).toString());
            statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
        } catch (Exception e) {
        	statusBarHeight = 0;
            e.printStackTrace();          
        }
        // Takes three elevenths of the usable height, dividing first. A 1920 pixel screen with a
        // 72 pixel bar gives 1848 / 11 = 168, and 168 * 3 = 504 pixels.
        itemSize = (getWindowManager().getDefaultDisplay().getHeight()-statusBarHeight)/11*3;
        
        if (getIntent() != null)
        {
        	type = getIntent().getExtras().getInt("type");
        }
        
        if (type == 1)
        {
            adapter = new AppAdapter(this, MyService.naviApps, 0, itemSize);
        }else{
            adapter = new AppAdapter(this, MyService.musicApps, 0, itemSize);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AppItemClickListener(this));
        gridView.setOnTouchListener(new ListTouchListener(this));
			
		titleText = findViewById(R.id.text);
		if (type==1){
			titleText.setText(R.string.navi_list_title);
		}else{
			titleText.setText(R.string.music_list_title);
		}
    }
	
	AppAdapter adapter;
		  
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		handler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}

	@Override
	protected void onRestart() {
		super.onRestart();		
	}


	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onStop() {
		super.onStop();	
	}
	
}
