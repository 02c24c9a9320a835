/*
 * Process-wide crash reporter. init remembers the current default uncaught-exception handler and
 * installs this singleton in its place. On a crash, handleException runs a CrashSaveTask on a new
 * thread and joins it. That task fills infoMap with app version, signed-in user and Build fields,
 * then saveCrashLog writes those lines, the stack trace and the cause chain to a timestamped file
 * and hands it to FileUpload. Once saving finishes, uncaughtException waits one second, finishes
 * the app's activities and exits. init must run before any crash, since the save task reads
 * appContext.
 */
package com.bellenix.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.FileUpload;
import com.bellenix.app.noneui.cache.DataStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
	private static CrashHandler instance = new CrashHandler();
	Context appContext;
	/**
	 * Key=value pairs for the log header. Entries persist between calls, and a repeated key
	 * overwrites the old value.
	 */
	private Map<String, String> infoMap = new HashMap<String, String>();
	/**
	 * Gives file names a two-digit year, month and day, then the time without separators.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 保存错误信息到文件中 返回保存的文件名称
	 */
	String saveCrashLog(Throwable ex) {
		/*
		 * 标记需要进行闪退提醒
		 */
		MyApplication.getUserSession().putBoolean("crash_warner_needed", true);
		
		// The header comes first, one "key=value\r\n" line per infoMap entry. The lines follow
		// HashMap iteration order, so their order is not fixed.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue(); 
			sb.append(key + "=" + value + "\r\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Also prints the trace to standard error, separately from the text captured in writer.
		ex.printStackTrace();
		Throwable cause = ex.getCause();
		
		// Each nested cause's trace is appended after the main trace, followed by "\r\n".
		while (cause != null) {
			cause.printStackTrace(printWriter);
			printWriter.append("\r\n");
			cause = cause.getCause();
		}

		printWriter.close();
		String result = writer.toString();

		sb.append(result);

		// The name is "CrashLog-" plus the dateFormat timestamp plus ".log". The same name is
		// passed to the uploader and returned.
		String crashLogFile = "CrashLog-" + dateFormat.format(new Date()) + ".log";
		// Nothing is written unless external storage is mounted; otherwise the method returns
		// null.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			try {
				File file = DensityUtil2.getStorageFile("crashLog", crashLogFile);

				// With no log file available, the process ends at once with status 1, skipping the
				// write, the upload and the return.
				if (file == null) {// 无法取得日志文件时直接退出
					MyApplication.finishAllAndExit();
					System.exit(1);
				}

				fos = new FileOutputStream(file.toString());
				fos.write(sb.toString().getBytes());
				fos.close();

				// run() is called directly, so the upload call executes on this save thread before
				// the file name is returned.
				FileUpload uploader = new FileUpload(file.toString(), crashLogFile, 0);
				uploader.run();
				
				return crashLogFile;
			} catch (FileNotFoundException e) {
				// Any failure while writing or uploading ends the process with status 1, so
				// uncaughtException's own delay and exit are never reached.
				e.printStackTrace();
				MyApplication.finishAllAndExit();
				System.exit(1);
			} catch (IOException e) {
				e.printStackTrace();
				MyApplication.finishAllAndExit();
				System.exit(1);
			} catch (Exception e) {
				e.printStackTrace();
				MyApplication.finishAllAndExit();
				System.exit(1);
			} 
		}
		
		return null;
	}

	public void init(Context ctx) {
		// The previous default handler is kept as the fallback used by uncaughtException.
		appContext = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(Throwable ex) {
		// Only a null throwable returns false. Every other throwable is reported as handled,
		// whether or not the log was saved.
		if (ex == null) {
			return false;
		}

		// Saving runs on a new thread, and this waits for it to finish before uncaughtException
		// sleeps one second and exits.
		Thread saveThread = new Thread(new CrashSaveTask(this, ex));
		saveThread.start();
		try {
			// If this thread is interrupted while waiting, the trace is printed and true is still
			// returned, possibly before saving has finished.
			saveThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 收集设备参数信息
	 */
	public void collectDeviceInfo(Context context) {
		// 获取应用程序的版本信息，这就是我们在Manifest中定义的那个版本信息
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null", and versionCode is stored as
				// text.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";

				infoMap.put("VERSION_NAME", versionName);
				infoMap.put("VERSION_CODE", versionCode);
				
				// User id, name and phone are added only while DataStore.currentUser is set.
				if(DataStore.currentUser != null){
					infoMap.put("U_ID", String.valueOf(DataStore.getCurrentUserId()));
					infoMap.put("U_NAME", DataStore.getCurrentUser().getName());
					infoMap.put("U_PHONE", DataStore.currentUser.getPhoneNumber());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();
		// Every declared Build field is read by reflection and stored under its own name. For
		// static fields, the "" target argument is ignored.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infoMap.put(field.getName(), field.get("").toString());

				Log.d("Crash Exception", field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The recorded default handler is used only when handleException returns false, which
		// happens only for a null throwable. Every other case waits one second, finishes all
		// activities and exits with status 0.
		if (!handleException(ex) && defaultHandler != null) {
			/*
			 * 如果自定义的没有处理则让系统默认的异常处理器来处理
			 */
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(1000); // 使程序休眠一秒钟
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// A failure while finishing activities is only printed, so System.exit still runs.
				MyApplication.finishAllAndExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
	}
}
