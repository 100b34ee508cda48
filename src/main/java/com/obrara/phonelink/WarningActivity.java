/*
 * Asks the user whether to accept the phone link, with the accept and decline buttons handled by
 * AcceptListener and NoAcceptListener. If MyService is already running, the activity binds to it.
 * Otherwise, if Bluetooth is on, it collects the bonded devices and requests a headset profile
 * proxy whose callbacks go to ProfileListener. onDestroy unbinds only when bound is true.
 */
package com.obrara.phonelink;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;
import java.util.Set;

public class WarningActivity extends Activity {
	BluetoothProfile.ServiceListener profileListener = new ProfileListener(this);
	Button acceptButton;
	String logTag = "WarningActivity";
	BluetoothAdapter bluetoothAdapter;
	Set bondedDevices;
	protected MyService service;
	protected boolean bound;
	protected BluetoothDevice device=null;
	  
	  
	/**
	 * getRealMetrics needs API 17, hence the annotation; it reports the full display, while
	 * readMetrics reports the area available to the app.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void readRealMetrics(DisplayMetrics outMetrics, Display display) {
		display.getRealMetrics(outMetrics);
	}
	protected void readMetrics(DisplayMetrics outMetrics, Display display) {
		display.getMetrics(outMetrics);
	}	

	
    private ServiceConnection serviceConnection = new CarServiceConnection(this);
    @SuppressLint("NewApi")
	@Override	
    protected void onCreate(Bundle savedInstanceState) {
    	// On Lollipop and later, an empty usage stats query for all time up to now is taken to
    	// mean usage access is missing. The user sees a toast and is sent to the usage access
    	// settings, while this screen still loads.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long endTime = System.currentTimeMillis();
            UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(USAGE_STATS_SERVICE);
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);
            if (stats == null || stats.isEmpty()) {
                Toast.makeText(getApplicationContext(), "请打开权限", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }    		
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        service = null;
       	Button unacceptButton = findViewById(R.id.noaccept_button);
       	unacceptButton.setOnClickListener(new NoAcceptListener(this));

		acceptButton = findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new AcceptListener(this));

		if (MyService.running)
		{
			Intent intent = new Intent();
			intent.setClass(this, MyService.class);
			Log.d(logTag,"bindService");
			// Binding with flags 0 attaches only to a service that already exists and does not
			// create MyService.
			bindService(intent, serviceConnection, 0);
			
		}else{
			bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			// With Bluetooth off, nothing is searched and the screen only waits for a button
			// press.
			if (bluetoothAdapter.isEnabled())
			{
				Log.d(logTag,"Search BT device");
				bondedDevices=bluetoothAdapter.getBondedDevices();		
				bluetoothAdapter.getProfileProxy(this, profileListener,BluetoothProfile.HEADSET);
			}
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		Log.d(logTag,"WarningActivity onDestroy");
		if (bound)
		{
			Log.d(logTag,"unbindService");
			unbindService(serviceConnection);
			bound=false;
		}

	} 

		@Override
		protected void onNewIntent(Intent intent) {
		    // A new intent with the exit_app action finishes this instance; any other new intent
		    // leaves it open.
		    if( intent != null && "exit_app".equals( intent.getAction() ) ) {	
		    	finish();
		    }
			super.onNewIntent(intent);
		}
}
