package com.ixdalio.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the web-app loader.
 */
public class HttpManager {

	public static final int TIMEOUT = 20000;

	/**
	 * POSTs postData as a form body (a GET when it is null) and returns the body of a 2xx answer.
	 * Any failure, including another status, gives null.
	 */
	public static InputStream request(String url, String postData, String userAgent) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", userAgent);
			if (postData != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(postData.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				connection.disconnect();
				return null;
			}
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
