/*
 * Runs as a foreground service that drives Bluetooth connection work through timers, tasks and a
 * thread. It also keeps static lists of installed navigation and music apps for the list screens.
 * onStartCommand sets up a fresh handler, reloads the lists, reads the accept choice, device
 * address and screen size from the intent, and posts message 1. handleMessage turns integer codes
 * into actions such as connecting, retrying, replying with display size or a decline, and opening
 * list screens. onDestroy tears all of this down and clears the static state.
 */
package com.obrara.phonelink;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class MyService extends Service{
    public static ServiceHandler handler = null;
    
	/**
	 * Shared static lists: the Apps lists hold AppInfo objects and the Packages lists hold their
	 * package names, filled together by loadAppList and cleared on reload and in onDestroy.
	 */
	public static ArrayList naviApps = new ArrayList();
	public static ArrayList musicApps = new ArrayList();
	public static ArrayList naviPackages = new ArrayList();
	public static ArrayList musicPackages = new ArrayList();
	String []musicNames;
	String []naviNames;	
	public static boolean running = false;
	public static String logTag = "MyService";
	protected int displayWidth;
	protected int displayHeight;
	
	/**
	 * Set to true in the constructor and to false near the end of onDestroy; MyReceiver checks it
	 * before stopping the service.
	 */
	public static boolean serviceAlive = false;
	public static boolean isServiceAlive()
	{
		return serviceAlive;
	}
	
	/*
	 * Bluetooth Device
	 */
	String macAddress;
	BluetoothAdapter bluetoothAdapter = null;
	Timer pollTimer = null;
	ConnectTask connectTask = null;
	private Timer reconnectTimer = null;
	BluetoothSocket socket= null;
	SocketTask socketTask = null;
	boolean stopping = false;
	
	/*
	 * Binder
	 */
	private final IBinder binder = new LocalBinder(this);
	
	/*
	 * spp thread
	 */
	private SppThread sppThread = null;
		
	/*
	 * state lock
	 */
	static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static StateLock lock = new StateLock();
    static int messageType = 0;
    static int lastStatus = -1;
    static int hitCount = 0;
	
	private void sendDisplayInfo()
	{
		// Display info is sent only when acceptState is 1 (accepted) and the SPP thread exists;
		// otherwise the call does nothing. Message 1 carries the long side in arg1, the short side
		// in arg2 and messageType as mType.
		if (acceptState==1)
		{
			if (sppThread!=null)
			{
				Message message = new Message();
				Bundle b = new Bundle();
				b.putInt("mType", messageType);
				message.what = 1;
				message.arg1 = longSide;
				message.arg2 = shortSide;
				message.setData(b);
				sppThread.handler.sendMessage(message);
			}
		}
	}

	private void sendDisplayInfoRetry()
	{
		if (acceptState==1)
		{
			if (sppThread!=null)
			{
				Message message = new Message();
				Bundle b = new Bundle();
				b.putInt("mType", messageType);
				message.what = 1;
				message.arg1 = longSide;
				message.arg2 = shortSide;
				message.setData(b);
				sppThread.handler.sendMessage(message);
			}
		}
	}

	private void sendDecline()
	{
		if (sppThread!=null)
		{
			Message message = new Message();
			message.what = 2;
			sppThread.handler.sendMessage(message);
		}
	}

	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Notification buildNotification(PendingIntent pi) {
    	return new Notification.Builder(this)
                .setContentTitle("手机连携服务")
                .setContentText("手机连携服务正在运行中")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .build();
    }
    
	/**
	 * synchronized so that two reloads on this instance cannot interleave their clearing and
	 * filling of the static lists; afterwards an open ListActivity is sent message 0.
	 */
	synchronized void reloadApps() {
		loadAppList();
		if (ListActivity.handler != null){
			ListActivity.handler.sendEmptyMessage(0);
		}
	}
	
	/*
	 * 0 = not answered yet, 1 = accepted, 2 = not accepted
	 */
	private int acceptState = 0;
	
    /**
     * Stores the sides so that longSide is the larger one, and keeps the previous sizes if either
     * value is 0. For example, width 1080 and height 2340 give longSide 2340 and shortSide 1080.
     * It always posts message 7, the code handleMessage treats as the user accepting.
     */
    public void setScreenSize(int widthPixels,int heightPixels)
    {
		if (widthPixels!=0 && heightPixels!=0){
			if (widthPixels>heightPixels)
			{
				longSide = widthPixels;
				shortSide = heightPixels;
			}else{
				longSide = heightPixels;
				shortSide = widthPixels;
			}			
			
		}
		Message message = new Message();
		message.what = 7;
		handler.sendMessage(message);		
    }
    private int longSide = 0;
    private int shortSide = 0;
    private int retryCount;
    
	/**
	 * Dispatches the service's message codes: each case logs or shows a toast, then changes state
	 * or starts work. Codes that are not listed are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {        
		case 2: {
			Toast.makeText(getApplicationContext(), R.string.toast_5, Toast.LENGTH_SHORT).show();
			Log.d(logTag,"receive MSG_ID_BTHID_DISCONNECTED");
			break;
		}
		
		case 1: {
			Toast.makeText(getApplicationContext(), R.string.toast_4, Toast.LENGTH_SHORT).show();
			Log.d(logTag,"receive MSG_ID_BTHID_CONNECTED");
			// connectTask acts as a guard, so once an attempt exists a repeated message 1 starts
			// no second poll timer, reconnect timer or connect task.
			if (connectTask == null)
			{
				startPolling();
				
				if (reconnectTimer == null)
				{
					reconnectTimer = new Timer();
					ReconnectTask reconnectTask = new ReconnectTask(MyService.this,MyService.this);
					reconnectTimer.schedule(reconnectTask,0,1000);
				}
				
				connectTask = new ConnectTask(MyService.this);
				connectTask.execute();
			}
			break;
		}
		
		case 4: {
			Toast.makeText(getApplicationContext(), R.string.toast_6, Toast.LENGTH_SHORT).show();
			Log.d(logTag,"receive MSG_ID_BTSPP_DISCONNECTED");
			break;
		}
		
		case 3: {
			Log.d(logTag,"receive MSG_ID_BTSPP_CONNECTED");
			if (socketTask == null)
			{
				socketTask = new SocketTask(MyService.this);
				socketTask.execute();
			}

			if (sppThread==null)
			{
				sppThread = new SppThread(MyService.this, MyService.this);   
				sppThread.start();
			}
			break;
		}
		
		case 5: {
			Log.d(logTag,"receive MSG_ID_BTSPP_RCV_PHONELINK_REQ");
			// A phone link request is answered from acceptState: 0 asks the user through
			// WarningActivity, 1 sends the display size, and 2 sends a decline.
			if (acceptState==0)
			{
				Intent intent = new Intent();
				intent.setClass(MyService.this, WarningActivity.class);
				// The new-task flag is needed to start an activity from a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);	
			}else if (acceptState==1)
			{
				sendDisplayInfo();
			}else if (acceptState==2)
			{
				sendDecline();
			}
			break;
		}
		
		case 9: {
			Log.d(logTag,"receive MSG_ID_BTSPP_RCV_CAR_STS");
			if (msg.arg1 == 0)
			Toast.makeText(getApplicationContext(), R.string.toast_9, Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(getApplicationContext(), R.string.toast_8, Toast.LENGTH_SHORT).show();
			break;
		}
		
		case 8: {	
			// retry the connection up to three times, then give up
			if (retryCount<3)
			{
				connectTask = new ConnectTask(MyService.this);
				connectTask.execute();
				retryCount++;
			}else{
				// Retries with retryCount at 0, 1 and 2 each start a new connect task, so the
				// fourth message 8 shows FailSafeActivity and stops the service. retryCount is
				// reset only in onCreate.
				Intent intent = new Intent();
				intent.setClass(MyService.this, FailSafeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);					
				stopSelf();
			}
			break;
		}
		
		case 6: {
			Log.d(logTag,"receive MSG_ID_PHONE_WH_CHANGED");
			sendDisplayInfo();
			break;
		}
		
		case 7: {
			Log.d(logTag,"receive MSG_ID_WARNING_ACCEPTED");
			acceptState = 1;
			sendDisplayInfo();				
			break;
		}
		
		case 10: {
			Log.d(logTag,"receive MSG_ID_WARNING_NOACCEPTED");			
			acceptState = 2;
			sendDecline();				
			break;
		}
		case 13: {
			sendDisplayInfoRetry();
			break;
		}
		case 12:{
			// installed apps changed
			musicApps.clear();
			naviApps.clear();
			musicPackages.clear();
			naviPackages.clear();
			reloadApps();
			break;
		}
		case 11:
		{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Open list screens are sent message 1 when the requested type differs from the last
			// one. lastType starts at -1, so the first request always notifies them.
			if (lastType!=msg.arg1)
			{			
				if (ListActivity.handler!=null) ListActivity.handler.sendEmptyMessage(1);
				if (NoAppActivity.handler!=null) NoAppActivity.handler.sendEmptyMessage(1);
			}		
			lastType = msg.arg1;
			
			// arg1 of 1 picks navigation and any other value picks music. An empty package list
			// opens NoAppActivity instead of ListActivity, and the type extra (1 or 2) tells the
			// screen which list to show.
			if (msg.arg1 == 1)//navi
			{					
				if (naviPackages.size() == 0)
				{
					intent.setClass(MyService.this, NoAppActivity.class);
				}
				else
				{
					intent.setClass(MyService.this, ListActivity.class);
				}
				intent.putExtra("type", 1);
			}else{
				if (musicPackages.size() == 0)
				{
					intent.setClass(MyService.this, NoAppActivity.class);
				}
				else
				{
					intent.setClass(MyService.this, ListActivity.class);
				}
				intent.putExtra("type", 2);
			}
			startActivity(intent);
			break;
		}
		}
	}
	
    /**
     * Reads the package names in the music_list and navi_list array resources and queries launcher
     * activities sorted by display label. It keeps each activity whose package appears in one of
     * the two lists. A package in both lists counts only as music, and a package with several
     * launcher activities gets one entry for each. The static lists are cleared before refilling,
     * so readers see them empty during a reload.
     */
    public void loadAppList() {
		ArrayList musicList = new ArrayList();
		musicNames = getResources().getStringArray(R.array.music_list);
		for (int i=0;i<musicNames.length;i++)
		{
			musicList.add(musicNames[i]);
		}

		ArrayList naviList = new ArrayList();
		naviNames = getResources().getStringArray(R.array.navi_list);
		for (int i=0;i<naviNames.length;i++)
		{
			naviList.add(naviNames[i]);
		}			
		
		PackageManager packageManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
        musicApps.clear();
        naviApps.clear();
        musicPackages.clear();
        naviPackages.clear();
        for (ResolveInfo resolveInfo : resolveInfos) {
            String activityName = resolveInfo.activityInfo.name;
            String packageName = resolveInfo.activityInfo.packageName;
            CharSequence label = resolveInfo.loadLabel(packageManager);
            String text = label.toString().trim();
            
            Drawable icon = resolveInfo.loadIcon(packageManager);
            
            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(
            		packageName, activityName));
            
            if (musicList.contains(packageName)) //is music app
            {
	            AppInfo appInfo = new AppInfo();
	            appInfo.setLabel(text);
	            appInfo.setPackageName(packageName);
	            appInfo.setIcon(icon);
	            appInfo.setIntent(launchIntent);
	            musicApps.add(appInfo);
	            musicPackages.add(packageName);
            }else if (naviList.contains(packageName))
            {
	            AppInfo appInfo = new AppInfo();
	            appInfo.setLabel(text);
	            appInfo.setPackageName(packageName);
	            appInfo.setIcon(icon);
	            appInfo.setIntent(launchIntent);            	
	            naviPackages.add(packageName);
	            naviApps.add(appInfo);
            }
        }    
    }

	/**
	 * handler is set in onStartCommand; calling this before then, or after onDestroy nulls it,
	 * throws a NullPointerException.
	 */
	public void sendToHandler(Message message) {
		handler.sendMessage(message);
	}
	
	/**
	 * Posts message 10, which handleMessage handles by setting acceptState to 2 and sending a
	 * decline.
	 */
	public void sendNoAccepted() {
		Message message = new Message();
		message.what = 10;
		handler.sendMessage(message);
	}

	
	/**
	 * Marks the service alive as soon as the object exists, before onCreate runs.
	 */
	public MyService() {
		super();
		serviceAlive = true;
	}

	/**
	 * A second call keeps the existing timer. The poll task first runs after one second and then
	 * runs every second.
	 */
	public void startPolling() {
		if (pollTimer == null) {
			pollTimer = new Timer();
			PollTask pollTask = new PollTask(MyService.this);
			pollTimer.schedule(pollTask, 1000, 1000);
		}
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	stopping=false;
    	acceptState = 0;   
    	retryCount = 0;
        running = true;
    }

    @Override
    public void onDestroy() {
    	// Teardown runs in this order: remove the notification, cancel the timers, cancel any
    	// running tasks, ask the SPP thread to end with message 0 and wait for it, handle message
    	// 4, close the socket, then clear the static flags, lists and handler.
    	stopForeground(true);
    	
        if (pollTimer != null)
        {
        	pollTimer.cancel();
        }
        
        if (reconnectTimer !=null){
        	reconnectTimer.cancel();
        	reconnectTimer.purge();
        	reconnectTimer = null;
        }
        
        if (connectTask != null)
        {
	    	if(connectTask.getStatus() == AsyncTask.Status.RUNNING ) { 
	    		connectTask.cancel(true);
	        }
        	connectTask = null;
        }

        if (socketTask != null)
        {
        	stopping=true;
        	if(socketTask.getStatus() == AsyncTask.Status.RUNNING ) { 
    			socketTask.cancel(true);
	        }	    	
        	socketTask = null;
        }
        
        if (sppThread != null)
        {
            Message message = new Message();
            message.what = 0;
            sppThread.handler.sendMessage(message);        	
            try {
				sppThread.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            sppThread = null;
        }
        
        try {
            Message msg = new Message();        	
            msg.what = 4;
    		handler.handleMessage(msg);
    		if (socket != null) socket.close();
		} catch (IOException e) {
			e.printStackTrace();

		}
        
        Log.d(logTag, "onDestroy");
        Toast.makeText(getApplicationContext(), R.string.toast_7, Toast.LENGTH_SHORT).show();
        super.onDestroy();
        running = false;
        serviceAlive = false;
        
        naviApps.clear();
        musicApps.clear();
        musicPackages.clear();
        naviPackages.clear();
        // Once handler is null, MyReceiver no longer posts package messages to this instance.
        handler = null;
    }
	
    int lastType = -1;
    String deviceName = null;
    
    @Override
    public int onStartCommand(Intent it, int flags, int startId) {
    	handler = new ServiceHandler(this);
        reloadApps();
		Intent intent = new Intent(this, WarningActivity.class);          
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		startForeground(1222, buildNotification(pi)); 
		
		// para chooses the stored answer: accepted gives 1, noaccepted gives 2, and any other
		// value keeps acceptState as it is.
		if (it.getExtras().getString("para").equals("accepted"))
		{
			acceptState = 1;
		}else if (it.getExtras().getString("para").equals("noaccepted"))
		{
			acceptState = 2;
		}
		macAddress = it.getExtras().getString("mac");
		
		int widthPixels = it.getExtras().getInt("width");
		int heightPixels = it.getExtras().getInt("height");
		
		if (widthPixels!=0 && heightPixels!=0){
			if (widthPixels>heightPixels)
			{
				longSide = widthPixels;
				shortSide = heightPixels;
			}else{
				longSide = heightPixels;
				shortSide = widthPixels;
			}
		}
		Message message = new Message();
		message.what = 1;
		sendToHandler(message);
        // START_REDELIVER_INTENT makes the system restart a killed service with the same intent,
        // so mac, para and the sizes are read again.
        return Service.START_REDELIVER_INTENT;
    }	
	
}
