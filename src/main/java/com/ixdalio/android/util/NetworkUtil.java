/*
 * Wraps HttpURLConnection for the app's server calls and downloads.
 * getInputStreamUsingURLConnection builds either a GET or a form POST with fixed timeouts and
 * optional TLS overrides. getInputStreamForUrl calls it with plain GET, and downloadFile goes
 * through getInputStreamForUrl. getSocketFactoryTrustingCerts builds, from certificates in raw
 * resources, a socket factory that callers can pass as one of those overrides. The connectivity
 * checks all read the active network through one helper, which treats a missing connectivity
 * service as no network.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtil {

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a stalled server
	 * fails a call after about 20 s in either phase.
	 */
	public static final int TIMEOUT = 20000;

	/**
	 * GET of the URL. A status outside 2xx throws IOException.
	 */
	public static InputStream getInputStreamForUrl(String url) throws IOException {
		return getInputStreamUsingURLConnection(url, null, false, null, null);
	}

	/**
	 * With post, params (a query string) is sent as an x-www-form-urlencoded body; otherwise it
	 * is appended to the URL, if any. The verifier and socket factory apply to https URLs when
	 * given. A status outside 2xx throws IOException.
	 */
	public static InputStream getInputStreamUsingURLConnection(String url, String params, boolean post, HostnameVerifier hostnameVerifier, SSLSocketFactory socketFactory) throws IOException {
		if (!post && params != null) {
			// For example, "a?x=1" with params "y=2" becomes "a?x=1&y=2", and "a" becomes "a?y=2".
			// Params are appended as given, so they must already be URL-encoded.
			url += (url.indexOf('?') < 0 ? "?" : "&") + params;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setInstanceFollowRedirects(true);
		if (connection instanceof HttpsURLConnection) {
			if (hostnameVerifier != null) {
				((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
			}
			if (socketFactory != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
			}
		}
		if (post) {
			// The body is encoded first so that its exact byte count can be fixed below. A null
			// params sends an empty body of length 0.
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends a Content-Length of body.length, so the bytes written
			// must match that count exactly.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		// This blocks until the status line arrives, bounded by the read timeout, and sends the
		// request if it has not gone out yet.
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			// The caller gets no stream on this path, so the connection is released here. On
			// success the caller owns the returned stream and must close it.
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection.getInputStream();
	}

	/**
	 * Socket factory trusting exactly the X.509 certificates of the raw resources.
	 */
	public static SSLSocketFactory getSocketFactoryTrustingCerts(Context context, int[] rawCertResIds) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException, KeyManagementException {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from a null stream creates an empty store, so only the resource certificates end
		// up trusted.
		keyStore.load(null, null);
		for (int i = 0; i < rawCertResIds.length; i++) {
			InputStream in = context.getResources().openRawResource(rawCertResIds[i]);
			try {
				// The aliases cert0, cert1 and so on follow the array order; they only need to be
				// distinct.
				keyStore.setCertificateEntry("cert" + i, certificateFactory.generateCertificate(in));
			} finally {
				in.close();
			}
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		return sslContext.getSocketFactory();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager counts as no active network, so the checks below give false or "none".
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "wifi", "mobile", another type's name (e.g. "ethernet"), or "none" when not connected.
	 */
	public static String getConnexionTypeName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			// For example, a type name "ETHERNET" gives "ethernet". Locale.US keeps the
			// lower-casing independent of the device language.
			return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase(Locale.US);
		}
	}

	/**
	 * Saves the body of a GET into the file (parent folders are created). A failed download
	 * leaves no partial file and gives false.
	 */
	public static boolean downloadFile(String url, File target) {
		if (target.getParentFile() != null) {
			// The result of mkdirs is ignored. If the folders are missing, FileOutputStream throws
			// an IOException and the method returns false.
			target.getParentFile().mkdirs();
		}
		try {
			InputStream in = getInputStreamForUrl(url);
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			// This runs on any IOException, including one from getInputStreamForUrl before the
			// file was opened, so a file already at target is deleted then too.
			target.delete();
			return false;
		}
	}
}
