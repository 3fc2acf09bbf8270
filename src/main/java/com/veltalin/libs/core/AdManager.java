/*
 * Runs the ad library's background jobs: cache downloads, the config package download, storing the
 * channel id and reporting the start event. addTask holds tasks in pending until start() creates
 * the single-thread executor and submits them in their order. Tasks added after that go straight
 * to the executor. runTask catches every exception, logs it and marks a failed URL in
 * FunctionService.
 */
package com.veltalin.libs.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.AdConfig;
import com.veltalin.libs.AdSession;
import com.veltalin.libs.ApplicationListener;
import com.veltalin.libs.util.FileCache;
import com.veltalin.libs.util.IoUtils;
import com.veltalin.libs.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The ad library's background queue: one thread runs the tasks one at a time, in the order they
 * were added. Tasks added before start() wait for it.
 */
public class AdManager {
	private final ApplicationListener app;
	private final List<AdTask> pending = new ArrayList<AdTask>();
	private ExecutorService executor;

	public AdManager(ApplicationListener app) {
		this.app = app;
	}

	// downloads url into the file cache
	public static AdTask createTask(String url) {
		AdTask task = new AdTask();
		task.url = url;
		return task;
	}

	// downloads the config package (json, or a zip holding one) and keeps its version
	public static AdTask createTask(String url, String version) {
		AdTask task = createTask(url);
		task.version = version;
		return task;
	}

	/**
	 * Synchronized with start, so a task added while start drains pending is either drained with
	 * the others or submitted after them, and is never lost.
	 */
	public synchronized void addTask(AdTask task) {
		if (executor == null)
			pending.add(task);
		else
			submit(task);
	}

	/**
	 * A second call does nothing, so the executor is created once.
	 */
	synchronized void start() {
		if (executor != null)
			return;
		executor = Executors.newSingleThreadExecutor();
		for (AdTask task : pending)
			submit(task);
		pending.clear();
	}

	private void submit(final AdTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(task);
			}
		});
	}

	void runTask(AdTask task) {
		try {
			if (task.type == AdTask.TYPE_CHANNEL) {
				ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
				// Missing meta-data or a missing UMENG_CHANNEL key stores an empty channel id
				// instead of failing.
				Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
				AdSession.setChannelId(channel == null ? "" : channel.toString());
			} else if (task.type == AdTask.TYPE_START) {
				MobclickAgent.onEvent(app, "start_event", app.buildStatParams("start", null));
			} else if (task.version == null) {
				download(task.url, FileCache.toFile(task.url), false);
			} else {
				// A URL ending in "zip" (case ignored) is unpacked. The version is stored only
				// after the download succeeds, because an exception skips the next line.
				download(task.url, new File(app.getFilesDir(), AdConfig.configFileName), task.url.toLowerCase().endsWith("zip"));
				AdSession.setLocalVersion(task.version);
			}
		} catch (Exception ex) {
			Logger.log("Ads.Task", "task " + task.url + " failed: " + ex);
			// Only tasks with a URL can be marked; from then on FunctionService.isUsable refuses
			// that URL for the rest of the process.
			if (task.url != null)
				FunctionService.markFailed(task.url);
		}
	}

	// writes to a temporary file first, so a broken download never replaces a good file
	private static void download(String url, File target, boolean zipped) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(target.getPath() + ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			in = conn.getInputStream();
			if (zipped) {
				ZipInputStream zip = new ZipInputStream(in);
				in = zip;
				ZipEntry entry;
				// Skips entries up to the first whose name ends in "json"; reading the
				// ZipInputStream after that yields only that entry's bytes.
				while ((entry = zip.getNextEntry()) != null && !entry.getName().toLowerCase().endsWith("json"))
					;
				if (entry == null)
					throw new Exception("no json in " + url);
			}
			target.getParentFile().mkdirs();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0)
				out.write(buffer, 0, n);
			out.close();
			out = null;
			if (!tmp.renameTo(target))
				throw new Exception("cannot write " + target);
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
			// After a successful rename the temporary file is already gone; after a failure this
			// removes the partial copy.
			tmp.delete();
			conn.disconnect();
		}
	}
}
