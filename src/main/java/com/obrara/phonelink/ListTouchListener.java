/*
 * Works on ListActivity's grid. Only ACTION_UP is tested, so a press that starts on a cell but
 * lifts where there is none still closes the list.
 */
package com.obrara.phonelink;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A touch that lifts where the grid has no cell closes the list; the grid's own click handling
 * goes on.
 */
class ListTouchListener implements View.OnTouchListener {
	final ListActivity activity;

	ListTouchListener(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity.gridView.pointToPosition(
				(int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
			activity.finish();
		}
		return false;
	}
}
