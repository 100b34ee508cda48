/*
 * Reacts to Bluetooth and package broadcasts by starting, stopping or refreshing MyService. A
 * headset connection from a device whose name contains either of two fixed substrings starts the
 * service with the device address and a para extra of unaccept. Any other headset state stops the
 * service if that state is disconnected or the adapter is off. An ACL disconnection also stops it,
 * but only while MyService reports itself alive. Package installs and removals post message 12 to
 * MyService's static handler, and are dropped when no handler is set.
 */
package com.obrara.phonelink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public String logTag = "MyBtReceiver";
	public MyReceiver() {
		super();
		Log.d(logTag, "start");
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.d(logTag, "onReceive");	
		
	    String action = broadcast.getAction(); 
	    Log.d(logTag, action);
	    if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
	    {
		    int state = broadcast.getExtras().getInt(BluetoothHeadset.EXTRA_STATE);
		    if(state == BluetoothHeadset.STATE_CONNECTED)
		    {
		        BluetoothDevice device = broadcast.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        // The name is checked for null first, so a device that reports no name is ignored.
		        if (device.getName() != null && (device.getName().contains("Car Display")||
		        	device.getName().contains("Car Navigation")))
		        {
					Intent intent = new Intent();
					intent.setClass(context, MyService.class);
					intent.putExtra("mac", device.getAddress());
					// MyService.onStartCommand reads para, and unaccept matches neither accepted
					// nor noaccepted, so the service leaves acceptState unchanged.
					intent.putExtra("para", "unaccept");
					context.startService(intent);
		        }
		    }
		    else if(!btAdapter.isEnabled()||state == BluetoothHeadset.STATE_DISCONNECTED)
		    {
				// Stops the service only if one is alive (constructed and not yet destroyed).
				if (MyService.isServiceAlive())
		    	{
					Intent intent = new Intent();
					intent.setClass(context, MyService.class);
					context.stopService(intent);		        
		    	}
		    }
	    }
	    else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			if (MyService.isServiceAlive())
	    	{
				Intent intent = new Intent();
				intent.setClass(context, MyService.class);
				context.stopService(intent);		        
	    	}
	    }
	    
	    if(broadcast.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {//接收安装广播
	        String packageName = broadcast.getDataString();
	        if (MyService.handler!=null){
				Message message = new Message();
				message.what = 12;
				MyService.handler.sendMessage(message);
		        Log.d(logTag,"安装了软件" + packageName);
	        }	        
	    }
	    if(broadcast.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {//接收卸载广播
	        String packageName = broadcast.getDataString();
	        if (MyService.handler!=null){
				Message message = new Message();
				message.what = 12;
				MyService.handler.sendMessage(message);
		        Log.d(logTag,"卸载了软件" + packageName);
	        }
	    }	    
	}

}
