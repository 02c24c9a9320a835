package com.bellenix.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command: runs the app in Robolectric from its manifest as a phone would, with the
 * stand-in servers on loopback, and writes the screen it reaches as target/start-screen.png and its
 * visible texts as target/start-screen.txt. -Dstart.user=new (default) starts as a new user;
 * -Dstart.user=known starts as a user who has logged in before on this phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		if ("known".equals(System.getProperty("start.user"))) {
			host.signIn("13800000000", "123456", "示例用户");
			host.finishAll();
		}
		host.launch();
		host.run(3000);
		Activity screen = host.top();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream png = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		PrintWriter texts = new PrintWriter("target/start-screen.txt", "UTF-8");
		texts.println(screen.getClass().getSimpleName() + " - " + screen.getTitle());
		writeTexts(root, texts);
		texts.close();
		host.backend.stop();
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
