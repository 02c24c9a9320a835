/*
 * Holds the process-wide state of the app and is created once per process: onCreate builds the API
 * manager, label-keyed registries of activities, services and handlers, two one-permit semaphores
 * and the loaded user settings, then opens the database, sets up the storage client and installs
 * the crash handler. Other code reaches all of this through static getters, which return null
 * until onCreate has run. Login goes through checkTokenAndLogin, which picks by remaining token
 * lifetime, and through redoLogin, which the login permit (tryStartLogin / finishLogin) guards.
 * Database work is serialized by acquireDb or tryAcquireDb paired with releaseDb. Full-sync bit
 * masks drive tab and notice updates on the registered screens.
 */
package com.bellenix.app.noneui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a.c.c;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChatManager;
import com.bellenix.app.R;
import com.bellenix.app.activity.CrashWarningActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.UpgradeActivity;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.noneui.VBTSAPI.SyncObjectTimestamp.SyncStatus;
import com.bellenix.app.noneui.VBTSAPI.VbtsAPIManager;
import com.bellenix.app.noneui.cache.AppSettings;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.SettingsSnapshot;
import com.bellenix.app.noneui.data.BmsStorage;
import com.bellenix.app.noneui.data.DbRunnable;
import com.bellenix.app.util.CrashHandler;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;
import com.bellenix.app.util.NetStatusListener;
import com.bellenix.app.util.NetStatusReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class MyApplication extends Application {

    /**
     * Built once in onCreate; the three getters below all return this same instance.
     */
    private static VbtsAPIManager vbtsApiManager;
    private static MyApplication instance;
    /**
     * Registered activities by label. Puts and removes lock on the application instance, while
     * lookups and the finish loops read without that lock.
     */
    private static HashMap activities;
    private static HashMap services;
    private static HashMap handlers;
    private static c bugleClient;
    public static Context appContext;
    public static BmsStorage dbHelper;
	public static Activity topActivity;

    /**
     * One permit, so at most one login screen flow holds it at a time.
     */
    private Semaphore loginSemaphore;
    /**
     * One permit: a single holder of database access at a time.
     */
    private Semaphore dbSemaphore;
    
    /**
     * Stays null until onCreate loads it, so every static method that reads it needs onCreate to
     * have run.
     */
    private static AppSettings userSession = null;
    
    public static boolean dbEnabled = true;
	public static boolean autoSyncEnabled = true;
	public static boolean debugLogging = false;
	public static boolean syncPaused = false;
	public static boolean loggingOut = false;
	public static boolean tokenRefreshing = false;
	public static boolean reloginPending = false;
	public static int dbSavingCache = 0;
	public static boolean loginAllowed = true;
	public static boolean autoLoginEnabled = false;
	public static boolean hasAccount = false;
    
    /**
     * Registered with NetStatusReceiver at the end of the network setup in onCreate.
     */
    NetStatusListener networkListener = new VersionCheckListener(this);
    /**
     * A single shared slot: only the bitmap from the last cacheBitmap call is kept, matched by
     * cachedBitmapKey.
     */
    private Bitmap cachedBitmap;
    private String cachedBitmapKey;
    private LoadingDialog taskListHelper = null;
        
    public static VbtsAPIManager getVbtsApiManager() 
    {
		return vbtsApiManager;
	}

    public static VbtsAPIManager getWebClient() {
		return vbtsApiManager;
	}

    public static VbtsAPIManager getApi() {
		return vbtsApiManager;
	}

    public static AppSettings getConfig() {
		return userSession;
	}
    
    /**
     * Answers on cbHandler with what 24746 and arg1 0 when the token has more than an hour left.
     * Otherwise it hands the same handler and code to authLogin. Example: 7200 s lifetime
     * requested 30 min ago gives 7,200,000 − 1,800,000 = 5,400,000 ms left, above 3,600,000, so
     * arg1 0 is sent at once. Requested 90 min ago it gives 1,800,000, so authLogin runs. An
     * expired token gives a negative value and also logs in again.
     */
    public static void checkTokenAndLogin(Handler cbHandler)
    {
    	// Needs userSession, which is set only in onCreate. A missing token or request date is
    	// answered at once with arg1 201 and no login attempt, unless a password is stored.
    	if (userSession.getToken() == null || userSession.getTokenReqDate() == null) {
    		// Just registered: no token yet, but the phone and password are stored.
    		if (userSession.getPasswd().length() > 0) {
    			getVbtsApiManager().authLogin(cbHandler, 24746);
    			return;
    		}
    		cbHandler.obtainMessage(24746, 201, 0).sendToTarget();
    		return;
    	}
    	
    	DateTime currentTime = DateTime.now(); 
    	// Remaining lifetime in ms: the lifetime in seconds times 1000, minus the ms elapsed since
    	// the token was requested.
    	long t  = userSession.getTokenExpInSeconds() * 1000 
    			- (currentTime.toMillis(true) - userSession.getTokenReqDate().toMillis(true));
    	// token is still valid for more than one hour
    	if (t > 3600000)
    	{
			cbHandler.obtainMessage(24746, 0, 0).sendToTarget();
			// Besides the immediate reply, when both flags are set a background login runs with no
			// handler, so no message reports its result.
			if (autoLoginEnabled == true && hasAccount == true) {
				getVbtsApiManager().authLogin(null, 0);
			}
			return;
    	}
    	else
    	{
    		getVbtsApiManager().authLogin(cbHandler, 24746);
    	}
    }
        
    /**
     * Clears the login-related flags back to their start values.
     */
    public void resetLoginState() {
		dbSavingCache = 0;
		loginAllowed = true;
		autoLoginEnabled = false;
	}
    
    public static void removeActivity(String key)
    {
    	// Same monitor as putActivity and the finish loops, so a removal does not interleave with
    	// a put.
    	synchronized (MyApplication.getInstance())
		{
    		activities.remove(key);
		}
    }
    
    /**
     * @param key : activity label 
     * @param aty : activity object
     */
    public static void putActivity(String key, Activity aty)
    {
        synchronized (MyApplication.getInstance())
		{
        	activities.put(key, aty);
		}
    }

    /**
     * @param key : service label 
     * @param serv : service object
     */
    public static void putService(String key, Service serv)
    {
        // Not synchronized, unlike the activity registry; a later put with the same label replaces
        // the earlier service.
        services.put(key, serv);
    }

    /**
     * @param key : handler label 
     * @param h : handler object
     */
    public static void putHandler(String key, Handler h)
    {
        handlers.put(key, h);
    }

    /**
     * @param key : activity label 
     */
    public static Activity getActivity(String key)
    {
    	// Null for an unknown label. The caller's cast must match the type registered under that
    	// label.
    	return (Activity) activities.get(key);
    }
    
    public static MyApplication getInstance() {
        return instance;
    }
    
    public static Service getService(String key)
    {
    	return (Service) services.get(key);
    }

    public static AppSettings getUserSession()
    {
        return userSession;
    }
    
    public static c getBugleClient()
    {
    	return bugleClient;
    }

    public static void removeService(String key)
    {
    	services.remove(key);
    }

    public static void removeHandler(String key)
    {
    	handlers.remove(key);
    }

    /**
     * Same as a plain lookup, but a missing label is logged as a warning before null is returned.
     */
    public static Handler getHandler2(String key)
    {
    	Handler h = (Handler) handlers.get(key);
    	if (h == null)
    	{
    		Logger.log(Logger.levelWarn, "MyApplication", "getHandler() return null: " + key);
    	}
    	return h;
    }

    
    /**
     * Calls finish on every registered activity except the one under key; a null key finishes all
     * of them. The map itself is not changed here.
     */
    public static void finishActivitiesExcept(String key)
    {
    	Iterator it = activities.entrySet().iterator();
        while(it.hasNext())
        {
        	Map.Entry entry = (Map.Entry) it.next();
    	    if (key != null && entry.getKey().equals(key)) continue;
    	    Activity aty = (Activity) entry.getValue();
    	    if (aty != null) {
            	synchronized (MyApplication.getInstance())
	    		{
            		aty.finish();
	    		}
    	    }
        }
    }
    
    /**
     * Finishes every registered activity, then System.exit(0) ends the whole process, so nothing
     * after this call runs.
     */
    public static void finishAllAndExit()
    {
    	Iterator it = activities.entrySet().iterator();
        while(it.hasNext())
        {
        	Map.Entry entry = (Map.Entry) it.next();
    	    Activity aty = (Activity) entry.getValue();
    	    if (aty != null) {
            	synchronized (MyApplication.getInstance())
	    		{
            		aty.finish();
	    		}
    	    }
        }
        System.exit(0); 
    }
    
    public static boolean hasUserData() {
		// True once the loaded settings hold a nonzero uid.
		return  (userSession.getUid() != 0);
	}
    
    /**
     * Starts the app's launch activity from the application context; CLEAR_TOP removes activities
     * above it if it is already in the task.
     */
    public static void restartApp() {
    	PackageManager packageManager = getInstance().getPackageManager();
    	Intent intent = packageManager.getLaunchIntentForPackage(getInstance().getPackageName());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	getInstance().startActivity(intent);
    }
    
    /**
     * Returns "Beta" when beta is true and versionCode is below 10000000, otherwise versionName,
     * and an empty string when the package lookup fails. Example: code 2301 with beta gives
     * "Beta"; code 10000001 gives the version name.
     */
    public String getVersionName(boolean beta) {
    	// 获取packagemanager的实例
    	PackageManager packageManager = getPackageManager();
    	PackageInfo packInfo;
    	String version="";
    	try {
			int versionCode = 0;
			packInfo = packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = packInfo.versionCode;
			if (beta && versionCode < 10000000) {
				version = "Beta";
			}
			else {
				version = packInfo.versionName; 
			}
    	} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }

    /**
     * Each set bit of syncMask is handled on its own. Bit 1 turns on the notice of the group tab
     * activity, or else marks tab 0 busy on MainActivity. Bit 8 marks tab 1. Bits 2 and 4 only
     * show the group notice, with no fallback. Example: mask 3 runs the bit 1 and bit 2 blocks, so
     * the notice is turned on twice.
     */
    public void notifyFullSyncStarted(int syncMask) {
    	MainActivity mainAty;
    	InHuodongTabActivity groupAty;
    	
    	if ((syncMask & 1) == 1) {
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(true);
    		} 
    		else {
        		mainAty = (MainActivity)MyApplication.getActivity("MainActivity");
        		if (mainAty != null) {
            		mainAty.updateTabState(0, true);
        		} 
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncStart SYNC_OUTING");
    	}
    	
    	if ((syncMask & 8) == 8) {
    		mainAty = (MainActivity)MyApplication.getActivity("MainActivity");
    		if (mainAty != null) {
        		mainAty.updateTabState(1, true);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncStart SYNC_FRIEND_PROFILE");
    	}
    	
    	if ((syncMask & 2) == 2) {
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(true);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncStart SYNC_TASK");
    	}
    	
    	if ((syncMask & 4) == 4) {
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(true);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncStart SYNC_GROUP");
    	}
    }

    /**
     * Mirror of notifyFullSyncStarted with the notice and tab state set to false, using the same
     * bits and the same fallback rule for bit 1.
     */
    public void notifyFullSyncDone(int syncMask, SyncStatus status) {
    	MainActivity mainAty;
    	InHuodongTabActivity groupAty;

    	if ((syncMask & 1) == 1) {
    		if (status.sync_a == true) {
    		}
    		else {
    		}
    		
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(false);
    		} 
    		else {
        		mainAty = (MainActivity)MyApplication.getActivity("MainActivity");
        		if (mainAty != null) {
            		mainAty.updateTabState(0, false);
        		} 
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncDone SYNC_OUTING");
    	}
    	
    	if ((syncMask & 8) == 8) {
    		if (status.sync_p == true) {
    		}
    		else {
    		}
    		
    		mainAty = (MainActivity)MyApplication.getActivity("MainActivity");
    		if (mainAty != null) {
        		mainAty.updateTabState(1, false);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncDone SYNC_FRIEND_PROFILE");
    	}
    	
    	if ((syncMask & 2) == 2) {
    		if (status.sync_t == true) {
    		}
    		else {
    		}
    		
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(false);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncDone SYNC_TASK");
    	}
    	
    	if ((syncMask & 4) == 4) {
    		if (status.sync_g == true) {
    		}
    		else {
    		}
    		
    		groupAty = (InHuodongTabActivity)MyApplication.getActivity("InHuodongTabActivity");
    		if (groupAty != null) {
        		groupAty.showNotice(false);
    		}
    		Logger.log(Logger.levelDebug, "fullSync", "fullSyncDone SYNC_GROUP");
    	}
    }

    public void runDbTask(Handler cbHandle, int msgCode) {
    	Logger.log(Logger.levelDebug, "DBRUNNABLE", "db sync");
    	// 7 sets bits 1, 2 and 4, with no lists passed.
    	int param = 7;
    	getInstance().startDbTask(cbHandle, msgCode, param, null, null);
    }
    
    /**
     * Each call starts a new thread, so several tasks can run at once; the handler and code go to
     * the runnable for its reply.
     */
    public void startDbTask(Handler cbHandle, int msgCode, int mask, Object list1, Object list2) {
    	DbRunnable runner = new DbRunnable(cbHandle, msgCode, mask, list1, list2);
    	Thread thread = new Thread(runner);
		thread.start();
    }
    
    /**
     * Has three outcomes. If the snapshot is disabled or there is no context, message 24701 is
     * sent at once. If snapshot.changed is set, a dialog offers update or ignore. Otherwise
     * UpgradeActivity is opened directly with the download details.
     */
    public void showUpgradeDialog(final SettingsSnapshot snapshot, Context context, final Handler cbHandle) {

    	if (!snapshot.enabled || context == null) {
    		cbHandle.obtainMessage(24701).sendToTarget();
    		return;
    	}
    	
    	if (snapshot.changed) {
            // Inflated from the application context, while the dialog below is built from the
            // caller's context, which must be able to show a window.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    		View layout = inflater.inflate(R.layout.upgrade, null);
    						
            TextView curVerView = (TextView)layout.findViewById(R.id.current_ver);
            TextView newVerView = (TextView)layout.findViewById(R.id.new_ver);
            
            newVerView.setText("新的版本：" + snapshot.name);
            curVerView.setText("当前版本：" + getVersionName(false));
            TextView updateContentView = (TextView) layout.findViewById(R.id.update_content);
            
            if (snapshot.detail != null) {
            	updateContentView.setText(snapshot.detail);
            } else {
            	// Default text when the snapshot has no detail.
            	updateContentView.setText("修复若干bug。");
            }
            
            // Not cancelable, so only the two buttons below close it; each listener gets the
            // dialog and the handler to report the choice.
            AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
            Button cancelBtn = (Button)layout.findViewById(R.id.update);
            cancelBtn.setOnClickListener(new UpgradeDialogListener(this, snapshot, cbHandle, dialog));
            Button okBtn = (Button)layout.findViewById(R.id.ignore);
            okBtn.setOnClickListener(new DismissDialogListener(this, cbHandle, dialog));
            
            dialog.show();	
            return;
    	}
    	
        Intent intent=new Intent(getApplicationContext(), UpgradeActivity.class);
        // The name passed on is "bugle_" followed by the new version name.
        intent.putExtra("app_name", "bugle_" + snapshot.name);
        intent.putExtra("download_url", snapshot.value);
        intent.putExtra("new_version_description", snapshot.detail);
        intent.putExtra("new_version", snapshot.name);
        intent.putExtra("current_version", getVersionName(false));
        // Needed because the start comes from the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * start must come from System.nanoTime. Dividing by 1,000,000 gives whole ms, so 25,400,000 ns
     * logs as 25 ms.
     */
    public void logTiming(String msg, long start) {
    	long spent = System.nanoTime() - start;
    	spent = spent / 1000000;
    	Logger.log(Logger.levelDebug, "DEBUG_TIMING", msg + " cost: " + String.valueOf(spent) + " :ms.");
    }
    
    //针对不同页面共享bitmap对象
    public void cacheBitmap(String key, Bitmap b){
    	cachedBitmap = b;
    	cachedBitmapKey = key;
    }
    
    /**
     * With the service registered under "BMSShortDataEngine", the intent starts from the service
     * with NEW_TASK. Otherwise it starts from the first non-null activity in HashMap order, which
     * is not predictable. Returns false only when neither exists.
     */
    public boolean startIntentActivity(Intent intent) {
    	
    	Service serv = getService("BMSShortDataEngine");
    	if (serv == null)
    	{
	    	Iterator it = activities.entrySet().iterator();
	        while(it.hasNext())
	        {
	        	Map.Entry entry = (Map.Entry) it.next();
	    	    Activity aty = (Activity) entry.getValue();
	    	    if (aty != null) {
		    		aty.startActivity(intent);
		    		return true;
	    	    }
	        }
	        return false;
    	}
    	else {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		serv.startActivity(intent);
    		return true;
    	}
    }
    
    /**
     * invalid true marks the token as invalid, and only then can showHint add the hint flag;
     * invalid false marks a logout instead. Page 1 of LoginRegActivity is requested in both cases.
     */
    public boolean redoLogin(boolean invalid, boolean showHint) {
    	
		// Only one login flow may run. The permit taken here is released in this method only when
		// the login screen cannot be started, so the login flow must call finishLogin or every
		// later redoLogin returns false.
		boolean ok = tryStartLogin();
		if (ok) {
	        Intent intent=new Intent(getInstance(), LoginRegActivity.class); 
	        intent.putExtra("INTENT_PARAM_CURRENT_PAGE", 1); 
	        if (invalid) {
	        	intent.putExtra("INTENT_PARAM_INVALID_TOKEN", true);
	        	if (showHint) {
	        		intent.putExtra("INTENT_PARAM_INVALID_TOKEN_HINT", true);
	        	}
	        } else {
	        	intent.putExtra("INTENT_PARAM_LOGOUT", true);
	        }
	        
	        ok = startIntentActivity(intent);
	        if (!ok) {
	        	finishLogin();
	        }
	        // Runs whether or not the start succeeded, so all registered screens, including the
	        // one that called this, are finished.
	        finishActivitiesExcept(null);
	        return ok;
		} else {
			Logger.log(Logger.levelDebug, "DEBUG_STEPS", 
					"redoLogin, login ongoing. invalidToken:  " + String.valueOf(invalid));
			return false;
		}
    }
    
    /**
     * Blocks and ignores interrupts until the permit is free; every call needs exactly one later
     * releaseDb.
     */
    public void acquireDb() {
    	if (debugLogging) {
			Logger.log(Logger.levelDebug, "Semaphore", "dbWait");
    	}
    	dbSemaphore.acquireUninterruptibly();
    }
    
    /**
     * Never blocks; releaseDb must be called only when this returned true.
     */
    public boolean tryAcquireDb() {
    	boolean ok = dbSemaphore.tryAcquire();
		if (debugLogging) {
			Logger.log(Logger.levelDebug, "Semaphore", "dbIsFree: " + String.valueOf(ok));
		}
		return ok;
    }
    
    public Bitmap getCachedBitmap(String key){
    	// A null key always gives null, even while a bitmap is cached.
    	if(key != null && key.equals(cachedBitmapKey)){
    		return cachedBitmap;
    	}else{
    		return null;
    	}
    }
    
    /**
     * A release without a held permit raises the count above one, which would let two holders in
     * at once.
     */
    public void releaseDb() {
    	if (debugLogging) {
			Logger.log(Logger.levelDebug, "Semaphore", "dbSetFree");
    	}
    	dbSemaphore.release();
    }
    
    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode() {
    	// 获取packagemanager的实例
    	int version=0;
    	PackageManager packageManager = getPackageManager();
    	PackageInfo packInfo;
    	try {
    		packInfo = packageManager.getPackageInfo(getPackageName(),
    				PackageManager.GET_CONFIGURATIONS);
    		version = packInfo.versionCode;
    	} catch (NameNotFoundException e) {
    		Logger.log(Logger.levelWarn, "MyApplication", "getVerCode exception " + e.getMessage());
    		e.printStackTrace();
    	}
    	return version;
    }
    
    public void initConfig() {
        DataStore.reset();        
    }
    
    public void showTaskList() {
    	// Shows loading only while an activity is registered as "TaskListActivity"; otherwise
    	// nothing happens.
    	Activity activity = MyApplication.getActivity("TaskListActivity");
    	if (activity != null) {
    		taskListHelper = new LoadingDialog(activity);
    		taskListHelper.showLoading();
    	}
    }
    
    public void hideTaskList() {
    	if (taskListHelper != null) 
    	{
    		taskListHelper.hideLoading();
    	}
    	// Cleared in every case, so a later hide without a new show does nothing.
    	taskListHelper = null;
    }
 
    /**
     * Never blocks: false means another login flow holds the permit.
     */
    public boolean tryStartLogin() {
    	boolean ok = loginSemaphore.tryAcquire();
		if (debugLogging) {
			Logger.log(Logger.levelDebug, "Semaphore", "tryDoLogin: " + String.valueOf(ok));
		}
		return ok;
    }
    
    /**
     * Pairs with a successful tryStartLogin.
     */
    public void finishLogin() {
    	loginSemaphore.release();
    	if (debugLogging) {
			Logger.log(Logger.levelDebug, "Semaphore", "loginDone");
    	}    			
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
		// Set first, because the static helpers and the registry lock use this instance.
		instance = this;
	     
		// Registries and semaphores exist before the service is started, so they are in place for
		// any code that runs afterwards.
		vbtsApiManager = new VbtsAPIManager();
		activities = new HashMap();
		services = new HashMap();
		handlers = new HashMap();
		dbSemaphore = new Semaphore(1);
		loginSemaphore = new Semaphore(1);
		appContext = this;
	     
		startService(new Intent(this, BMSShortDataEngine.class));
	
		SDKInitializer.initialize(this);
		NetStatusReceiver.register();
		NetStatusReceiver.instance.addListener(networkListener);
	
		// Loaded before the database and the crash check, which reads it.
		userSession = new AppSettings();
		userSession.load();
	
		if (dbEnabled) {
			dbHelper = new BmsStorage(this);
			// A failed open is only logged; dbHelper stays assigned.
			if (dbHelper.openDatabase() == false) {
				Logger.log(Logger.levelCritical, "MyApplication", "db.open fail");
			}
		}
		
		// Four calls set up the same static entry point, with a RequestSigner built on this
		// application, an endpoint host, the PRIVATE setting and the context, before the client
		// object below is created.
		com.a.a.a.a_2.a(new RequestSigner(this));
		com.a.a.a.a_2.a("oss-cn-beijing.aliyuncs.com");
		com.a.a.a.a_2.a(com.a.a.a.b.a_2.PRIVATE);
		com.a.a.a.a_2.a(this);
		bugleClient = new c("bugle");
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(instance);

		// A crash that CrashHandler saved asks for the crash warning when the process starts again.
		if (userSession.getBoolean("crash_warner_needed", false)) {
			// Cleared before the activity starts, so the warning shows once per saved crash;
			// NEW_TASK is needed when starting from the application.
			userSession.putBoolean("crash_warner_needed", false);
			startActivity(new Intent(this, CrashWarningActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
 			
    @SuppressWarnings("deprecation")
	@Override
	public void onTrimMemory (int level) {
		// Only logs the level when debugLogging is set; no memory is freed here.
		super.onTrimMemory(level);
		if(debugLogging) {
	 		switch (level) {
	 			case TRIM_MEMORY_RUNNING_MODERATE:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_RUNNING_MODERATE");
	 				break;
	 			case TRIM_MEMORY_RUNNING_LOW:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_RUNNING_LOW");
	 				break;
	 			case TRIM_MEMORY_RUNNING_CRITICAL:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_RUNNING_CRITICAL");
	 				break;
	 			case TRIM_MEMORY_UI_HIDDEN:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_UI_HIDDEN");
	 				break;
	 			case TRIM_MEMORY_BACKGROUND:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_BACKGROUND");
	 				break;
	 			case TRIM_MEMORY_MODERATE:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_MODERATE");
	 				break;
	 			case TRIM_MEMORY_COMPLETE:
	 				Logger.log(Logger.levelDebug, "TrimMemory", "Myapplication receives trim event: TRIM_MEMORY_COMPLETE");
	 				break;
	 			default:
	 				break;
		 		}
		}
	}
    	    
    /**
     * Logs in to the chat server with the stored id and password when the short-data engine
     * reports no connection; the result arrives in LoginCallback.
     */
    public void ensureEmChatLogin() {
		if (!BMSShortDataEngine.isConnected()) {
			if (debugLogging) {
				Logger.log(Logger.levelDebug, "EMChat", "login to EeayMode Server.");
			}
			EMChatManager.getInstance().login(MyApplication.getUserSession().getHuanXId(),
					MyApplication.getUserSession().getHuanXPwd(), new LoginCallback(this));
		}
		// A flags value below 1 (for example 0) starts the engine service if it is not registered,
		// or else calls initRtvService on the registered instance.
		if (MyApplication.getUserSession().flags < 1) {
			BMSShortDataEngine service = (BMSShortDataEngine)MyApplication.getService("BMSShortDataEngine");
			if (service == null) {
				Intent intent = new Intent(MyApplication.getInstance(), BMSShortDataEngine.class);
				MyApplication.getInstance().startService(intent);
			} else {
				service.initRtvService();
			}
		}
    }
    
}
