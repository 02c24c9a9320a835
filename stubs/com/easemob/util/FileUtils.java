// Stand-in for the Easemob chat SDK's file helper: opens a file in a viewer app.
package com.easemob.util;

import java.io.File;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

public class FileUtils {
	/** Starts ACTION_VIEW on the file, typed by its extension (any type when unknown). */
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("FileUtils", "no app opens " + file);
		}
	}
}
