/*
 * Fills a grid with app tiles. Each cell is inflated from a layout, given a square size of
 * itemSize pixels, and shows the icon and label of the AppInfo at its position in the list it was
 * given. Cells are recycled through an AppViewHolder kept in the view's tag, so the child views
 * are looked up only once for each inflated cell.
 */
package com.obrara.phonelink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class AppAdapter extends BaseAdapter{

    private List apps = null;
    LayoutInflater inflater = null;
    int columnCount = 0;
    Context context;
    int itemSize;
    
    public AppAdapter(Context context, List apps, int columnCount, int itemSize){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
        this.context = context;
        this.columnCount = columnCount;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount(){
    	// Caps the grid at ten items, so a list of 4 gives 4 and a list of 15 gives 10.
    	return (apps.size()<=10)?apps.size():10;
    }

    @Override
    public Object getItem(int i){
    	return apps.get(i);
    }

    @Override
    public long getItemId(int i){
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup){
        AppViewHolder viewHolder;
        // A recycled view without a holder in its tag is inflated again as if it were new.
        if(view == null || view.getTag() == null){
            view = inflater.inflate(R.layout.browse_app_item, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemSize,itemSize);
            view.setLayoutParams(param);
            viewHolder = new AppViewHolder(this, view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (AppViewHolder)view.getTag();
        }

        AppInfo appinfo = (AppInfo)getItem(i);
        viewHolder.icon.setImageDrawable(appinfo.getIcon());
        viewHolder.label.setText(appinfo.getLabel());
        return view;
    }
}
