/*
 * Started service that, for each start command, spawns a thread to copy the link's stream into the
 * app's files directory, then sends an ACTION_VIEW intent with the package-archive MIME type and
 * stops that start id. Binding is refused, and START_NOT_STICKY keeps the system from re-running a
 * download after the process dies.
 */
package com.alvelin;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.alvelin.util.AlveLinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the .apk at extra "mogo_link" as "<mogo_title>.apk", opens the installer on it and stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String title = intent == null ? null : intent.getStringExtra("mogo_title");
		final String link = intent == null ? null : intent.getStringExtra("mogo_link");
		// Without a link there is nothing to fetch, so this start id is stopped at once.
		if (link == null || link.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			public void run() {
				try {
					// A missing title names the file update.apk; an existing file of the same name
					// is overwritten.
					File file = new File(getFilesDir(), (title == null ? "update" : title) + ".apk");
					InputStream in = new URL(link).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					Log.d(AlveLinUtil.ALVELIN, "Downloaded " + file);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is needed because the activity is started from a Service rather
					// than an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					Log.e(AlveLinUtil.ALVELIN, "Download failed: " + link, e);
				}
				// Runs after success and failure alike, so every start id that reached the thread
				// gets stopped.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
