package com.obvifen.commonsdk.log;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The common SDK's log: each line goes to the Android log and to this run's log file in the
 * app's files folder. The next run reports that file as the last run's log (ObvifenReportLogger).
 */
public class ObvifenLoggerHelper {
	/** This run's log file; the next run finds it as the last run's log. */
	public static final String LOG_FILE = "last_comsdk.log";
	private static PrintWriter writer = null;

	/** Starts this run's log file, replacing the last run's. */
	public static synchronized void Initial(Activity activity) {
		Destroy();
		try {
			File file = new File(activity.getFilesDir(), LOG_FILE);
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"), true);
		} catch (Exception e) {
			Log.e("ObvifenLoggerHelper", "cannot open " + LOG_FILE + ": " + e);
		}
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (writer != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			writer.println(time + " " + level + "/" + tag + ": " + msg);
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
		write("I", tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
		write("D", tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
		write("E", tag, msg);
	}

	public static void fatal(String tag, String msg) {
		Log.e(tag, "FATAL " + msg);
		write("F", tag, msg);
	}

	/** Logs a request as url?key=value&... */
	public static void HttpLog(String name, String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url).append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		sb.setLength(sb.length() - 1);
		debug(name, sb.toString());
	}

	public static synchronized void Destroy() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
