/*
 * Sends HTTP requests over HttpURLConnection and converts response and gzip data. doRequest and
 * httpPostWithRetry POST with up to three attempts, the first to the main URL and the next two to
 * the backup URL, returning the first good response body and rethrowing after the third failure.
 * baseHttpRequest makes one GET or POST and reports failure only through the log and its return
 * value; sendGet and sendPost fix its method. The gzip and stream helpers work on byte arrays and
 * streams and share no state with the request methods.
 */
package com.obvifen.commonsdk.util;

import android.util.Log;

import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpRequestUtil {

	private static String TAG = HttpRequestUtil.class.getName();

	/**
	 * Do the remote invocation.
	 * 
	 * @return the response body.
	 */
	public static String doRequest(String urlString, Map<String, String> params) throws Exception {
		// Passing the one URL as both main and backup makes all three attempts go to it.
		return doRequest(urlString, urlString, params);

	}

	/**
	 * Builds a form-encoded body from params and returns the body of the first attempt answered
	 * with 200; params must not be null, since it is read before the loop.
	 */
	public static String doRequest(String mainUrlString, String backupUrlString, Map<String, String> params) throws Exception {
		Log.i(TAG, String.format("doRequest mainUrlString:%s backupUrlString:%s params:%s", mainUrlString, backupUrlString, params.toString()));
		InputStream is = null;
		HttpURLConnection httpConn = null;

		int retryTime = 3;
		String urlString = mainUrlString;
		// 返回值
		String ret = null;
		// Attempt 0 uses mainUrlString and attempts 1 and 2 use backupUrlString; each attempt
		// opens a new connection.
		for (int i = 0; i < retryTime; i++) {

			// 除了第一次就换成备用url

			if (i >= 1) {
				urlString = backupUrlString;
			}

			try {

				// 得到url
				URL url = new URL(urlString);
				httpConn = (HttpURLConnection) url.openConnection();

				httpConn.setConnectTimeout(10000);
				httpConn.setReadTimeout(10000);
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				StringBuffer buffer = new StringBuffer();
				Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, String> element = iterator.next();
					// Entries with a null key or value are left out of the body and only logged.
					if (null != element.getKey() && null != element.getValue()) {
						buffer.append(URLEncoder.encode(element.getKey().toString(), "UTF-8")).append("=");
						buffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8")).append("&");
					} else {
						Log.e("HttpReq", "contains null key-value ");
					}

				}
				// Drops the trailing '&'; for example {a=1, b=x y} gives a=1&b=x+y, and an empty
				// map gives an empty body.
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				Log.e(TAG, buffer.toString());
				byte[] b = buffer.toString().getBytes();

				OutputStream os = httpConn.getOutputStream();
				os.write(b);
				os.flush();
				os.close();

				int statusCode = httpConn.getResponseCode();

				Log.e(TAG, "statusCode: " + statusCode);
				// If the response code is not 200, this attempt fails
				if (statusCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("Error occur when try to visit the url:" + url.getPath() + " using HttpURLConnection");
				} else {
					is = httpConn.getInputStream();
					BufferedReader read = new BufferedReader(new InputStreamReader(is, "utf-8"));
					StringBuffer reBuf = new StringBuffer();
					String line = null;

					// readLine drops line breaks, so a multi-line body is returned joined with no
					// separators.
					while ((line = read.readLine()) != null) {
						reBuf.append(line);
					}
					ret = reBuf.toString();

					read.close();
					is.close();
				}

				Log.i("Static HttpConnect Error", "TryNume:" + i + ";" + "Success");
				break;
			} catch (Exception e) {
				// 超过2次就抛出异常
				if (i >= 2) {
					throw new Exception("Error occur execute " + "HttpRemoteProxy.performImpl(), the caused by " + e);
				} else {
					Log.e("Static HttpConnect Error", "TryNume:" + i + ";" + "Error occur execute " + "HttpRemoteProxy.performImpl(), the caused by " + e);
				}
			} finally {
				// Runs after every attempt, the successful one that breaks included.
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}

		return ret;
	}

	/**
	 * 把输入流读成字符串
	 * */
	public String convertInputStreamToString(InputStream in) {
		String result = null;

		if (in != null) {
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					output.write(buf, 0, len);
				}
				result = new String(output.toByteArray());

				return result;
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * gzip压缩
	 * */
	public static byte[] compress(byte[] data) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩
		compress(bais, baos);

		// compress(is, os) has already closed baos through the gzip stream; closing a
		// ByteArrayOutputStream has no effect, so its bytes are still readable.
		byte[] output = baos.toByteArray();
		baos.flush();
		baos.close();

		bais.close();

		return output;
	}

	/**
	 * gzip压缩
	 * */
	public static void compress(InputStream is, OutputStream os) throws Exception {
		GZIPOutputStream gos = new GZIPOutputStream(os);
		int count;
		byte data[] = new byte[1024];
		while ((count = is.read(data, 0, data.length)) != -1) {
			gos.write(data, 0, count);
		}
		// finish() writes the gzip trailer, and close() also closes the stream passed in as os.
		gos.finish();

		gos.close();
	}

	/**
	 * gzip解压
	 * */
	public static byte[] unzip(InputStream in) {
		byte[] result = null;

		if (in != null) {
			GZIPInputStream gin;

			try {
				gin = new GZIPInputStream(in);

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = gin.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				Log.d(TAG, "Unzip -> done");

				gin.close();
				out.close();

				return out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 执行http请求 调用的方法
	 * */
	public static String baseHttpRequest(String url, String msgString, String method, int connectTimeout) {
		// Never throws: any failure, including an HTTP error status that makes getInputStream()
		// fail, is logged and whatever was read so far is returned, usually "". One timeout serves
		// both connect and read. A GET has no body: a non-empty msgString is sent as its query.
		Log.i(TAG, String.format("baseHttpRequest url:%s params:%s method:%s timeout:%d", url, msgString, method, connectTimeout));
		String returnLine = "";
		byte[] content;
		DataOutputStream out = null;
		BufferedReader in = null;
		HttpURLConnection connection = null;
		boolean isGet = "GET".equals(method);
		try {
			// For GET the query is appended as url + "?" + msgString, so a=1 on path /p gives
			// /p?a=1; an empty msgString leaves the URL unchanged.
			URL my_url = new URL(isGet && msgString.length() > 0 ? url + "?" + msgString : url);

			Log.d(TAG, String.format("Send to %s String:\n%s", url, msgString));
			content = (isGet ? "" : msgString).getBytes("utf-8");

			connection = (HttpURLConnection) my_url.openConnection();
			// Output is enabled only for POST, so a GET never opens a body and the Content-Length
			// below is 0.
			connection.setDoOutput(!isGet);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(connectTimeout);
			connection.setRequestMethod(method);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Content-Length", String.valueOf(content.length));

			// All request settings above must be made before connect(); after it the output stream
			// carries the POST body.
			connection.connect();
			if (!isGet) {
				out = new DataOutputStream(connection.getOutputStream());
				out.write(content, 0, content.length);
				out.flush();
			}

			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			String line = "";
			while ((line = in.readLine()) != null) {
				returnLine += line;
			}

			Log.i(TAG, String.format("method %s send to %s String:\n%s got return String : \n %s", method, url, msgString, returnLine));
		} catch (Exception e) {
			Log.e(TAG, String.format("method %s send to %s String:\n%s \n got Exception : \n %s", method, url, msgString, e.getMessage()));
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				Log.e(TAG, String.format("close io casue Exception : \n%s", e.getMessage()));
				e.printStackTrace();
			}
		}
		return returnLine;
	}

	/**
	 * 执行http get请求 调用的方法
	 * */
	public static String sendGet(String url, String msgString, int connectTimeout) {
		return baseHttpRequest(url, msgString, "GET", connectTimeout);
	}

	/**
	 * 执行http post请求 调用的方法
	 * */
	public static String sendPost(String url, String msgString, int connectTimeout) {
		return baseHttpRequest(url, msgString, "POST", connectTimeout);
	}

	/**
	 * Instance method that POSTs finalPost as UTF-8 bytes with 10000 ms timeouts, returning the
	 * body of the first attempt whose response is read to its end.
	 */
	public String httpPostWithRetry(String mainUrlString, String backupUrlString, String finalPost) throws Exception {
		Log.i(TAG, String.format("httpPostWithRetry mainUrlString:%s backupUrlString:%s finalPost:%s", mainUrlString, backupUrlString, finalPost));
		String returnLine = "";
		byte[] content;

		// url
		String urlString = mainUrlString;

		int retryTime = 3;
		for (int i = 0; i < retryTime; i++) {
			// 除第一次就换成备用url
			if (i >= 1) {
				urlString = backupUrlString;
			}
			boolean getSuccess = false;
			HttpURLConnection httpConn = null;
			// Cleared per attempt so text read before a failure is not carried into the next try.
			returnLine = "";
			try {
				URL my_url = new URL(urlString);
				QdLogger.i(TAG, String.format("Send to ComServer URL:%s \nString:\n%s", urlString, finalPost));

				content = finalPost.getBytes("utf-8");

				httpConn = (HttpURLConnection) my_url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setConnectTimeout(10000);
				httpConn.setReadTimeout(10000);
				httpConn.setRequestMethod("POST");
				httpConn.setUseCaches(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestProperty("Connection", "keep-alive");
				httpConn.setRequestProperty("Content-Length", String.valueOf(content.length));

				// 连接，从my_url.openConnection()至此的配置必须要在connect之前完成，
				httpConn.connect();

				DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
				out.write(content, 0, content.length);
				out.flush();
				out.close();

				// getInputStream throws for an HTTP error status, so such a reply counts as a
				// failed attempt and is retried.
				BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
				String line = "";
				while ((line = in.readLine()) != null) {
					returnLine += line;
				}
				in.close();
				getSuccess = true;
				QdLogger.i(TAG, "Get Server response: \n" + returnLine);
			} catch (Exception e) {
				// The third failure rethrows the original exception; the first two are logged and
				// the loop retries against the backup URL.
				if (i >= 2) {
					Log.e("socketTimeerror", "网络异常, 访问失败" + urlString);
					throw e;
				} else {
					Log.e("socketTimeerror", "网络超时, 正在重试...");
				}

			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}

			// getSuccess is set only after the whole body is read, so a partial read does not end
			// the loop.
			if (getSuccess) {
				QdLogger.i(TAG, "访问成功: " + returnLine);
				break;
			}
		}

		// Logs the last URL tried, which is the backup URL whenever a retry happened.
		ObvifenLoggerHelper.debug(TAG, urlString + "?" + finalPost);
		ObvifenLoggerHelper.debug(TAG, "status:" + returnLine);
		return returnLine;
	}

}
