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

import standin.backend.BackendServer;

/**
 * The phone around the app in tests and in the start command: it starts the backend stand-in on
 * loopback and points the app at it, creates the services the app starts, launches the activities
 * it starts as a task stack (with results back to the caller), and runs the main looper while the
 * app's own threads work.
 */
public final class AppHost {
	public final BackendServer backend;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final List<Service> services = new ArrayList<Service>();

	public AppHost() {
		EMRelay.reset();
		backend = BackendServer.start();
		System.setProperty("bugle.domain", backend.domain());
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
	 * Creates the account on the backend, starts the app and logs in on its login page, as a new
	 * user on this phone does; returns the main screen.
	 */
	public com.bellenix.app.activity.MainActivity signIn(String phone, String password, String name) {
		backend.createUser(phone, password, name);
		return logIn(phone, password, com.bellenix.app.activity.MainActivity.class);
	}

	/**
	 * Logs in an existing account on the login page (started from the icon when not on top); returns
	 * the screen the app opens then (the main screen, or the current outing's).
	 */
	public <T extends Activity> T logIn(String phone, String password, Class<T> screen) {
		if (!(top() instanceof com.bellenix.app.activity.LoginRegActivity))
			launch();
		Activity login = waitFor(com.bellenix.app.activity.LoginRegActivity.class);
		((android.widget.EditText) login.findViewById(R.id.zhanghao)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.mima)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return waitFor(screen);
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
		while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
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
		if (component == null) {
			return; // an intent for another app (dialer, gallery, installer): nothing here handles it
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return; // another app's activity
		}
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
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
