package com.obvifen.commonsdk.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.HttpRequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * Sends the last run's SDK log to the logcat URL, when the saved server config (see
 * BinderLayer.getServerConfig) has logcat reporting enabled.
 */
public class ObvifenReportLogger {
	private static final String TAG = ObvifenReportLogger.class.getName();

	/**
	 * Must run before ObvifenLoggerHelper.Initial starts the new log over the old one: the file is
	 * read here, and posted on a background thread as the form field named field, with
	 * file=fileName.
	 */
	public static void Report(Activity activity, String logFile, final String field, final String fileName) {
		SharedPreferences store = activity.getSharedPreferences(QdConfig.STORE, Context.MODE_PRIVATE);
		final String url = store.getString(QdConfig.Qd_LogCat_Post_URL, "");
		if (!"true".equals(store.getString(QdConfig.Qd_LogCat_Enabled, "")) || url.trim().length() == 0) {
			return;
		}
		File file = new File(activity.getFilesDir(), logFile);
		if (!file.exists()) {
			return;
		}
		final String log;
		try {
			log = new HttpRequestUtil().convertInputStreamToString(new FileInputStream(file));
		} catch (Exception e) {
			QdLogger.e(TAG, "cannot read " + file + ": " + e);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = URLEncoder.encode(field, "UTF-8") + "=" + URLEncoder.encode(log, "UTF-8")
							+ "&file=" + URLEncoder.encode(fileName, "UTF-8");
					String result = HttpRequestUtil.sendPost(url, body, 15000);
					QdLogger.i(TAG, "last log reported: " + result);
				} catch (Exception e) {
					QdLogger.e(TAG, "last log not reported: " + e);
				}
			}
		}).start();
	}
}
