/*
 * A single shared broadcast receiver that tracks the active network type and screen on/off events
 * and passes them to registered NetStatusListener objects. register creates the instance on the
 * first call, reads the current state so onReceive starts from a known value, and registers the
 * receiver with the application for connectivity and screen actions. On each connectivity
 * broadcast it compares the old and new state, notifies listeners with a transition code rather
 * than the raw state, and then stores the new state. Screen on and off are reported as codes 5 and
 * 4.
 */
package com.bellenix.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bellenix.app.noneui.MyApplication;

import java.util.ArrayList;

public class NetStatusReceiver extends BroadcastReceiver {
  public static NetStatusReceiver instance = null;
  // 网络状态: 0 无网络, 1 其他网络, 2 移动网络, 3 wifi
  public int networkState = -1;
  private ConnectivityManager connectivityManager;
  private NetworkInfo networkInfo;
  private ArrayList listeners = new ArrayList();



  private NetStatusReceiver() {
  }

  /**
   * Only creating the instance is guarded; each call registers the receiver again with a new
   * filter.
   */
  public static void register() {
    if (null == instance) {
      instance = new NetStatusReceiver();
      // Moves networkState away from -1, after which onReceive stops ignoring broadcasts.
      instance.networkState = instance.getNetworkState();
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    MyApplication.getInstance().registerReceiver(instance, filter);
  }

  //在rcv里work的动作
  private void notifyListeners(int state) {
    for (Object l: listeners) {
      ((NetStatusListener)l).onNetworkChanged(state);
    }
  }

  //notice 只能用于register成功很久之后
  public static NetStatusReceiver getInstance() {
    if (null == instance)
      Logger.log(Logger.levelWarn, "NetStatusReceiver", "not inited");
    return instance;
  }

  /**
   * Maps the active network to the codes in the networkState comment: no network or an unavailable
   * one gives 0, wifi gives 3, mobile gives 2, and any other type gives 1. It also stores the
   * manager and the info in fields.
   */
  private int getNetworkState() {
    connectivityManager = (ConnectivityManager) MyApplication.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null) {
      if (!networkInfo.isAvailable())
        return 0;
      else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        return 3;
      else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        return 2;
      else
        return 1;
    }
    return 0;
  }

  public void addListener(NetStatusListener listener) {
    // Compares by identity, so the same listener object is added only once.
    for (Object l : listeners) {
      if (l == listener) {
        return;
      }
    }
    listeners.add(listener);
  }

  @Override
  public void onReceive(Context context, Intent i) {
    String action = i.getAction();
    // Broadcasts that arrive before register has set the state are dropped.
    if (-1 == networkState) {
      Logger.log(Logger.levelWarn, "NetStatusReceiver", "not inited");
      return;
    }
    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      Log.d("NetStatusReceiver", "network status changed");
      int newState = getNetworkState();
      // Transition codes: from no network to any network gives 1; from other to none gives 0; from
      // mobile, to none gives 0 and to wifi gives 2; from wifi, to none gives 0 and to mobile
      // gives 3. Other changes, such as mobile to other, notify nothing. For example, wifi (3) to
      // mobile (2) sends 3.
      switch (networkState) {
        case 0:
          if (newState >= 1) {
            notifyListeners(1);
          }
          break;

        case 1:
          if (newState == 0)
            notifyListeners(0);
          break;

        case 2:
          switch (newState) {
            case 0:
              notifyListeners(0);
              break;

            case 3:
              notifyListeners(2);
              break;
          }
          break;

        case 3:
          switch (newState) {
            case 0:
              notifyListeners(0);
              break;

            case 2:
              notifyListeners(3);
              break;
          }
          break;
      }
      // Stored even when no listener was notified.
      networkState = newState;
    }
    else if(action.equals(Intent.ACTION_SCREEN_ON)) {
      notifyListeners(5);
      Logger.log(Logger.levelDebug, "NetStatusReceiver", "screen unlocked");
    }
    else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
      notifyListeners(4);
      Logger.log(Logger.levelDebug, "NetStatusReceiver", "screen locked");
    }
  }
}
