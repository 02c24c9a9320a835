/*
 * Runnable that handleException starts on its own thread. It collects device and user info first,
 * so infoMap is filled before saveCrashLog writes it.
 */
package com.bellenix.app.util;

class CrashSaveTask implements Runnable {
	final CrashHandler outer;
	final Throwable throwable;

	CrashSaveTask(CrashHandler outer, Throwable throwable) {
		this.outer = outer;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		outer.collectDeviceInfo(outer.appContext); // 收集设备参数信息
		outer.saveCrashLog(throwable); // 保存日志文件到本地
	}
}
