/*
 * Launch tests: a user with no saved login is shown the login/register pager on its second page,
 * and a user who signed in before goes straight to MainActivity when the app is launched again
 * after all its screens are finished.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	@Test
	public void newUserGetsTheLoginPage() {
		host.launch();
		LoginRegActivity login = host.waitFor(LoginRegActivity.class);
		// Index 1 of loginregpager is the page a new user must land on.
		assertEquals(1, ((ViewPager) login.findViewById(R.id.loginregpager)).getCurrentItem());
	}

	@Test
	public void knownUserLogsInToTheMainScreenAndComesBackToIt() {
		host.signIn("13800000001", "secret1", "Ann");

		// Reopening the app with the saved token goes straight to the main screen.
		host.finishAll();
		host.launch();
		host.waitFor(MainActivity.class);
	}
}
