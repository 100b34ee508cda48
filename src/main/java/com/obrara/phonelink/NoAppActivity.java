/*
 * Shows a message saying that no navigation app (type 1) or no music app (any other type) is
 * installed, chosen by the type extra of the starting intent. While the screen exists, a
 * NoAppHandler sits in the static handler field so MyService can send it messages; onDestroy
 * clears the field.
 */
package com.obrara.phonelink;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NoAppActivity extends Activity {
	public static NoAppHandler handler = null;
	TextView messageText;
	int type = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noapp);
        handler = new NoAppHandler(this);
        if (getIntent() != null)
        {
        	type = getIntent().getExtras().getInt("type");
        }
		messageText = findViewById(R.id.message_text);
		if (type==1){
			messageText.setText(R.string.no_navi_app);
		}else{
			messageText.setText(R.string.no_music_app);
		}
    }	
	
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
