/*
 * Sets up the EaseMob chat SDK for the app. init2 runs its setup at most once per helper and
 * refuses to run outside the main app process. It then initialises the SDK, applies chat options
 * and installs a connection listener bound to this helper. The empty protected hooks are for
 * subclasses to fill in. logout hands the SDK a CallbackForwarder built from this helper and the
 * caller's callback.
 */
package com.bellenix.app.noneui.notice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig.EMEnvMode;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.bellenix.app.noneui.MyApplication;

import java.util.Iterator;
import java.util.List;

public class HuanXinHelper
{
	/**
	 * EMConnectionListener
	 */
	protected EMConnectionListener connectionListener = null;

	/**
	 * application context
	 */
	protected Context context = null;

	/**
	 * Every constructor call overwrites this static field, so it refers to the most recently built
	 * helper.
	 */
	private static HuanXinHelper instance = null;

	protected String loginId = null;

	protected String loginToken = null;

	/**
	 * Set only at the end of a successful init2; a call rejected in another process leaves it
	 * false, so a later call tries again.
	 */
	public boolean initialized = false;

	public HuanXinHelper()
	{
		instance = this;
	}

	/**
	 * 返回指定pid的进程名，找不到时返回null
	 */
	private String getProcessName(int pID)
	{
		// Scans the running app processes for the given pid and returns that process's name, or
		// null if no process matches.
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = context.getPackageManager();
		while (i.hasNext())
		{
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			// If the application-info lookup throws for the matching pid, the exception is
			// swallowed and the scan continues, so the result can still be null.
			try
			{
				if (info.pid == pID)
				{
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
							PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			}
			catch (Exception e)
			{
			}
		}
		return processName;
	}

	/**
	 * 初始化环信SDK options的各种参数
	 */
	protected void initOptions()
	{
		Log.d("HXSDKHelper", "init HuanXin Options");

		// 获取到EMChat
		// Options对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Group invitations are not accepted automatically and the SDK roster is not used; all
		// settings here go on the options object the chat manager returns.
		options.setAcceptInvitationAlways(false);
		options.setUseRoster(false);
		// 设置是否需要已读回执
		options.setRequireAck(false);
		// 设置是否需要已送达回执
		options.setRequireDeliveryAck(false);
		// 设置从db初始加载时的每个conversation需要加载msg的个数
		options.setNumberOfMessagesLoaded(20);
		// 后台时不显示通知
		options.setShowNotificationInBackgroud(false);
	}

	protected void onProcessEvent(int error)
	{

	}

	/**
	 * Unregistering first keeps repeated calls with the same listener from adding it twice.
	 */
	public void registerEventListener2(EMEventListener listener)
	{
		// 先注销已注册的listener再注册
		EMChatManager.getInstance().unregisterEventListener(listener);
		EMChatManager.getInstance().registerEventListener(listener);
	}

	/**
	 * 初始化环信SDK设置
	 */
	public synchronized boolean init2(Context context)
	{
		// Stays true when the helper is already initialised, so repeat calls report success
		// without redoing any setup.
		boolean success = true;
		if (!initialized)
		{
			this.context = context;

			// context is assigned just above because getProcessName needs it. Only the main
			// process is named after the package; any other process of the app, such as a service
			// process, returns false here.
			String processAppName = getProcessName(android.os.Process.myPid());
			Log.d("HXSDKHelper", "process app name : " + processAppName);
			if (processAppName == null || !processAppName.equalsIgnoreCase(context.getPackageName()))
			{
				Log.e("HXSDKHelper", "enter the service process!");
				success = false;
				return success;
			}
			EMChat.getInstance().init(context);
			// Both SDK settings below depend on MyApplication.debugLogging; with it off, neither
			// call is made.
			if (MyApplication.debugLogging)
			{
				EMChat.getInstance().setEnv(EMEnvMode.EMProductMode);
			}
			if (MyApplication.debugLogging)
			{
				EMChat.getInstance().setDebugMode(true);
			}
			Log.d("HXSDKHelper", "initialize EMChat SDK");

			// 初始化环信SDK的各种参数选项
			initOptions();
			// 注册连接监听
			registerConnectionListener();
			initialized = true;
		}
		return success;
	}

	public void unregisterEventListener2(EMEventListener listener)
	{
		EMChatManager.getInstance().unregisterEventListener(listener);
	}

	/**
	 * Reports the SDK's own login state; loginId and loginToken are not consulted.
	 */
	public boolean isLoggedIn2()
	{
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * 注册一个网络连接监听
	 */
	protected void registerConnectionListener()
	{
		Log.d("HXSDKHelper", "init listener");
		// Each call adds a new listener, so the once-only guard in init2 is what keeps a single
		// listener registered.
		connectionListener = new ConnectionListener(this);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	protected void onStart()
	{

	}

	protected void onResume()
	{

	}

	protected void onStop()
	{

	}

	/**
	 * Connection hooks called by ConnectionListener; the engine's helper overrides them.
	 */
	protected void handleConnected()
	{

	}

	protected void handleDisconnected(int error)
	{

	}

	protected void handleConflict()
	{

	}

	protected void handleUserRemoved()
	{

	}

	/**
	 * The caller's callback is wrapped with this helper in a CallbackForwarder before being passed
	 * to the SDK logout.
	 */
	public void logout(final EMCallBack callback)
	{
		// 调用sdk logout
		EMChatManager.getInstance().logout(new CallbackForwarder(this, callback));
	}

}
