package com.bellenix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMRelay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.bellenix.app.fragment.OutingScreens;

import standin.backend.BackendServer;

/**
 * The phone around the app in tests and in the start command: it starts the backend stand-in on
 * loopback and points the app at it, creates the services the app starts, launches the activities
 * it starts as a task stack (with results back to the caller), and runs the main looper while the
 * app's own threads work.
 */
public final class AppHost {
	public final BackendServer backend;
	/** The phone's contacts (empty until a test adds some). */
	public final PhoneBook phoneBook = Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final List<Service> services = new ArrayList<Service>();
	private Activity anyActivity;

	public AppHost() {
		EMRelay.reset();
		backend = BackendServer.start();
		System.setProperty("bugle.domain", backend.domain());
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows the real time
		// a phone is used by touch: no view holds a trackball selection or focus until tapped
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// the phone's media store, which scans a file the app hands to the camera
		Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
		// a spinner tells its listener of a new selection when it next lays out, as on a phone, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the phone's alarm tone, a 3 s sound the media player can play, at a phone's usual alarm volume
		((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_ALARM, 5, 0);
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
				android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Launches the manifest's launcher activity, as tapping the app's icon does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		push(intent, -1);
		return top();
	}

	/** Finishes every activity, as leaving the app does; the process and its data stay. */
	public void finishAll() {
		for (ActivityController<? extends Activity> c : stack) {
			c.get().finish();
		}
		step();
	}

	/**
	 * Ends the app's process and starts it again from the icon: its screens, services, threads,
	 * chat connection and what it holds in memory go; its database, files and settings stay.
	 */
	public Activity restart() {
		endProcess(() -> true);
		return launch();
	}

	/**
	 * Ends the app's process after a test, so what the app keeps in static fields (chat connected,
	 * the voice client, the network receiver) does not reach the next test's application.
	 */
	public void shutDown() {
		shutDown(() -> true);
	}

	/** As shutDown(), once what the end of its screens and services sets off (a log-off) is done. */
	public void shutDown(BooleanSupplier done) {
		endProcess(done);
		com.bellenix.app.util.NetStatusReceiver.instance = null;
	}

	/**
	 * Ends the app's process: its screens, services, threads, chat connection and voice client go;
	 * the application object, as Robolectric's, stays.
	 */
	private void endProcess(BooleanSupplier done) {
		stopThreads(true);
		finishAll();
		for (Service s : services) {
			s.onDestroy();
		}
		services.clear();
		com.easemob.chat.EMChatManager.getInstance().logout();
		waitUntil(done, 10000);
		// the database work in flight ends with this process, not in the next test's (at most 5 s)
		com.bellenix.app.noneui.MyApplication running = com.bellenix.app.noneui.MyApplication.getInstance();
		long end = System.currentTimeMillis() + 5000;
		boolean idle;
		while (!(idle = running.tryAcquireDb()) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (idle) {
			running.releaseDb();
		}
		// its threads end with it (nothing of it runs on into the next test's process), and so do
		// the objects it makes once a process, which hold its threads and listeners
		stopThreads(false);
		try {
			java.lang.reflect.Field voiceClient = com.bellenix.app.noneui.RTV.RtvManager.class.getDeclaredField("instance");
			voiceClient.setAccessible(true);
			voiceClient.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		com.bellenix.app.noneui.cache.DataStore.reset();
	}

	/**
	 * Stops what runs the app's code on its own threads, as the end of its process does: its timers
	 * (timersOnly), or every thread of it (timers, loopers, workers, a crash handler about to end the
	 * app). Threads of the stand-in servers, of the tests and of the framework stay. A thread busy
	 * in the app's code gets up to a second to finish or wait first; one blocked in I/O ends when
	 * its I/O does (at the latest when the servers stop).
	 */
	@SuppressWarnings("removal")
	private static void stopThreads(boolean timersOnly) {
		long start = System.currentTimeMillis();
		java.util.Map<Thread, Boolean> ending = new java.util.HashMap<Thread, Boolean>(); // thread -> stopped (else its looper quit)
		java.util.Map<Thread, StackTraceElement[]> left;
		while (!(left = appThreads(timersOnly)).isEmpty()) {
			boolean signalled = true;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : left.entrySet()) {
				Thread t = e.getKey();
				boolean waiting = t.getState() != Thread.State.RUNNABLE || e.getValue()[0].isNativeMethod();
				Looper looper = null;
				for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
					if (l.getThread() == t) {
						looper = l;
					}
				}
				boolean late = System.currentTimeMillis() > start + 1000;
				if (!ending.containsKey(t) && (waiting || late)) {
					t.setUncaughtExceptionHandler((thread, ex) -> {
					}); // the app's crash handler hears nothing of its process's end
					if (looper != null && t.getState() != Thread.State.RUNNABLE) {
						looper.quit();
						ending.put(t, false);
					} else {
						t.stop();
						ending.put(t, true);
					}
				} else if (Boolean.FALSE.equals(ending.get(t)) && late) {
					t.stop(); // its looper is stuck in a message
					ending.put(t, true);
				}
				signalled &= Boolean.TRUE.equals(ending.get(t)) || (ending.containsKey(t) && !late);
			}
			if (signalled && System.currentTimeMillis() > start + 1500) {
				break; // what is left ends when its I/O does (at the latest when the servers stop)
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The live threads, with their stacks, that run the app's timers (timersOnly) or the app's code. */
	private static java.util.Map<Thread, StackTraceElement[]> appThreads(boolean timersOnly) {
		java.util.Map<Thread, StackTraceElement[]> threads = new java.util.HashMap<Thread, StackTraceElement[]>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] stack = e.getValue();
			if (t == Thread.currentThread() || !t.isAlive() || stack.length == 0 || "EMRelay-worker".equals(t.getName())) {
				continue;
			}
			boolean timer = stack[stack.length - 1].getClassName().equals("java.util.TimerThread");
			boolean app = false, other = false;
			for (StackTraceElement frame : stack) {
				String cls = frame.getClassName();
				if (cls.startsWith("standin.") || (cls.startsWith("com.bellenix.app.") && isTestClass(cls))) {
					other = true;
				} else if (cls.startsWith("com.bellenix.app.")) {
					app = true;
				}
			}
			if (!other && (timer || (!timersOnly && app))) {
				threads.put(t, stack);
			}
		}
		return threads;
	}

	/** Whether a thread runs code of the class. */
	private static boolean runs(String cls) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(cls))
					return true;
		return false;
	}

	private static final String TEST_CLASSES = AppHost.class.getResource("AppHost.class").toString().replace("com/bellenix/app/AppHost.class", "");
	private static final java.util.Map<String, Boolean> testClasses = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();

	/** Whether the class is one of the tests' own (built from src/test), not the app's. */
	private static boolean isTestClass(String name) {
		return testClasses.computeIfAbsent(name, n -> {
			int lambda = n.indexOf("$$");
			java.net.URL url = AppHost.class.getClassLoader().getResource((lambda < 0 ? n : n.substring(0, lambda)).replace('.', '/') + ".class");
			return url != null && url.toString().startsWith(TEST_CLASSES);
		});
	}

	/**
	 * Creates the account on the backend, starts the app and logs in on its login page, as a new
	 * user on this phone does; returns the main screen.
	 */
	public com.bellenix.app.activity.MainActivity signIn(String phone, String password, String name) {
		backend.createUser(phone, password, name);
		return logIn(phone, password, com.bellenix.app.activity.MainActivity.class);
	}

	/**
	 * Logs in an existing account on the login page (started from the icon when not on top); returns
	 * the screen the app opens then (the main screen, or the current outing's). A first login on
	 * this phone may open the main screen while the sync runs: asked for the outing's screen, the
	 * user then opens the started outing from its list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T logIn(String phone, String password, Class<T> screen) {
		if (!(top() instanceof com.bellenix.app.activity.LoginRegActivity))
			launch();
		Activity login = waitFor(com.bellenix.app.activity.LoginRegActivity.class);
		((android.widget.EditText) login.findViewById(R.id.zhanghao)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.mima)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// the user waits until the account's data is in: the login's database task (its sync) ends
		waitUntil(() -> (screen.isInstance(top()) || top() instanceof com.bellenix.app.activity.MainActivity) && !runs("com.bellenix.app.noneui.data.DbRunnable"), 20000);
		if (screen == com.bellenix.app.activity.InHuodongTabActivity.class && !screen.isInstance(top())) {
			com.bellenix.app.activity.MainActivity main = (com.bellenix.app.activity.MainActivity) top();
			com.bellenix.app.noneui.huodong.Outting outing = com.bellenix.app.noneui.cache.DataStore.getCurrentActivity();
			int page = outing.isOwner() ? 0 : 1; // hosted or joined
			OutingScreens.showPage(main, page);
			pullToRefresh(OutingScreens.list(main, page)); // the list was filled while the sync ran
			waitUntil(() -> OutingScreens.names(main, page).contains(outing.getTitle()), 15000);
			OutingScreens.clickRow(OutingScreens.list(main, page), outing.getTitle());
		}
		return waitFor(screen);
	}

	/** Intents the app started for other apps (gallery, file picker, viewers, dialer), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private Activity outsideCaller;

	/** Answers the last intent for another app that was started for a result, as that app returning does. */
	public void answerOutside(int resultCode, Intent data) {
		shadowOf(outsideCaller).receiveResult(outside.get(outside.size() - 1), resultCode, data);
		step();
	}

	/**
	 * Logs out on the profile tab's menu, as the user does (from an outing's screen, the back key
	 * leads to the main screen first); returns the login page.
	 */
	public com.bellenix.app.activity.LoginRegActivity logOut() {
		while (top() instanceof com.bellenix.app.activity.InHuodongTabActivity) {
			top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
					new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			step();
		}
		com.bellenix.app.activity.MainActivity main = waitFor(com.bellenix.app.activity.MainActivity.class);
		main.showTab(3);
		step();
		shadowOf(main).clickMenuItem(R.id.logout);
		return waitFor(com.bellenix.app.activity.LoginRegActivity.class);
	}

	/** Pulls the list down by its top and lets go, as the user starts a pull-to-refresh. */
	public void pullToRefresh(android.view.View list) {
		float y = 10, far = y + 6 * 50 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 50, y + 20, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 50, far, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, 50, far, 0));
		step();
	}

	private static volatile Integer exitStatus;

	static {
		// The app ending its process (System.exit from its code, on any thread) ends the app, not the
		// test run: the phone outlives the app. Other exits (the test runner's own) go through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().startsWith("com.bellenix.app.") && !frame.getClassName().startsWith("com.bellenix.app.AppHost")) {
						exitStatus = status;
						throw new SecurityException("the app's process ended with " + status);
					}
				}
			}
		});
	}

	/**
	 * Runs the action, then the app until it ends its process (System.exit, on any thread).
	 * Returns the exit status.
	 */
	public int exitOf(Runnable action) {
		exitStatus = null;
		try {
			action.run();
			waitUntil(() -> exitStatus != null, 10000);
		} catch (RuntimeException e) {
			if (exitStatus == null)
				throw e;
		}
		return exitStatus;
	}

	/** Makes the activity on top again, as turning the phone does; returns the new one. */
	public Activity recreate() {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		top.recreate();
		anyActivity = top.get();
		step();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app until the activity on top is of the given class, or fails after the timeout. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(final Class<T> cls) {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return cls.isInstance(top());
			}
		}, 15000);
		return (T) top();
	}

	/** Runs the app until the condition holds; fails after timeoutMs. */
	public void waitUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top activity: " + top());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app for the given time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		step();
	}

	/** One turn of the host: the main looper's work, then started services and activities, then finished ones. */
	public void step() {
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock runs with the real one
		shadowOf(Looper.getMainLooper()).idle();
		Intent serviceIntent;
		while ((serviceIntent = shadowOf(app).getNextStartedService()) != null) {
			startService(serviceIntent);
		}
		for (int i = services.size() - 1; i >= 0; i--) {
			if (shadowOf(services.get(i)).isStoppedBySelf()) {
				services.remove(i).onDestroy(); // a service that stopped itself is destroyed, as Android does
			}
		}
		ShadowActivity.IntentForResult started;
		// Robolectric logs each start of the process in two lists, which any activity's shadow reads
		while (anyActivity != null && (started = shadowOf(anyActivity).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity(); // Robolectric logs each start in both lists
			push(started.intent, started.requestCode);
		}
		Intent plain;
		while ((plain = shadowOf(app).getNextStartedActivity()) != null) {
			push(plain, -1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				pop(i);
			}
		}
		// the running task the phone reports: the app's activity on top, else the home screen
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = top() != null ? top().getComponentName() : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		for (Service s : services) {
			if (s.getClass().getName().equals(component.getClassName())) {
				s.onStartCommand(intent, 0, 1);
				return;
			}
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		ComponentName component = intent.resolveActivity(app.getPackageManager());
		if (component == null) {
			component = intent.getComponent();
		}
		Class<? extends Activity> cls = null;
		try {
			if (component != null)
				cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			// another app's activity
		}
		if (cls == null) {
			// an intent for another app (dialer, gallery, installer): nothing here handles it
			outside.add(intent);
			if (requestCode >= 0) {
				outsideCaller = top();
			}
			return;
		}
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		anyActivity = controller.get();
		stack.add(controller);
		requestCodes.add(requestCode);
		controller.setup();
		if (previous != null) {
			previous.stop();
		}
	}

	private void pop(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		boolean wasTop = index == stack.size();
		controller.pause();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity finished = shadowOf(controller.get());
				shadowOf(below.get()).receiveResult(controller.getIntent(), finished.getResultCode(), finished.getResultIntent());
			}
			below.restart().resume();
		}
		controller.stop().destroy();
	}
}
