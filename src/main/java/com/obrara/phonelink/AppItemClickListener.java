/*
 * On a tap, sets the activity's itemClicked flag and starts a copy of the tapped app's stored
 * launch intent. The position indexes MyService's navi list when the activity's type is 1 and its
 * music list otherwise, which matches the list that ListActivity gave its adapter.
 */
package com.obrara.phonelink;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener
{

    final ListActivity activity;

    AppItemClickListener(ListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
    	activity.itemClicked = true;
    	
    	if (activity.type == 1)//navi
    	{
            Intent newintent = new Intent(((AppInfo)MyService.naviApps.get(position)).getIntent());  
            activity.startActivity(newintent);  	
    	}else{
            Intent newintent = new Intent(((AppInfo)MyService.musicApps.get(position)).getIntent());  
            activity.startActivity(newintent);  	    		
    	}
    }
}
