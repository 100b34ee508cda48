/*
 * Caches the icon and label views of one inflated grid cell, so AppAdapter can refill a recycled
 * cell without looking them up again.
 */
package com.obrara.phonelink;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder{

	final AppAdapter adapter;
    ImageView icon;
    TextView label;
    public AppViewHolder(AppAdapter adapter,View view)
    {
        this.adapter = adapter;
        icon = view.findViewById(R.id.imgApp);        
        label = view.findViewById(R.id.label);

    }
}
