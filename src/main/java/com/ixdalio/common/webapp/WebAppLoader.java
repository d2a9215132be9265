/*
 * Runs one HTTP request per instance on its own thread and hands the response to a listener, while
 * keeping a process-wide map from page name to page text. loadPage answers from that map when it
 * can. Otherwise it seeds the map from a stored file, builds a POST to index.php that carries the
 * stored md5, and starts the thread. doLogin and fetchUrl start the thread with their own URL and
 * body. run sends the request, caches complete pages and reports the result. setWebAppURL must
 * come first: doLogin checks it, and page requests concatenate it.
 */
package com.ixdalio.common.webapp;

import android.os.Build;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.common.utils.HttpManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class WebAppLoader extends Thread {

	/**
	 * Callback contract: notifyLoadingStatus gets STATUS_LOADING before a network request starts
	 * and STATUS_ENDLOADING when a result is handed over. postProcess then receives the request
	 * id, the exception or null, the page name and the page text.
	 */
	public static interface IMogoWebappHttpLoader {
		static int STATUS_LOADING = 1;
		static int STATUS_ENDLOADING = 2;

		public void notifyLoadingStatus(int status);

		public void postProcess(int reqId, Exception e, String curPageName,
				String pageData);
	}

	/**
	 * Starts as "" and only loadPage changes it. run uses it as the cache key, so responses to
	 * doLogin and fetchUrl are keyed by the last name set on this instance.
	 */
	private String mPageName = "";
	protected String mCurUrl;
	protected String mCurPostData;
	private IMogoWebappHttpLoader mParent;
	private String mPageData;
	/**
	 * Sent as the md5 parameter of page requests. It is "noMd5" unless the stored file for the
	 * page splits into more than three fields.
	 */
	private String mMd5;

	/**
	 * Shared by every instance and guarded by the class lock. The constructor creates it lazily
	 * and clean drops it to null; while it is null, adds are ignored, checkExists returns false
	 * and getCachePage returns null.
	 */
	private static HashMap<String, String> mCachePages;
	public static String mSessionName;
	public static String mSessionID;
	/**
	 * Echoed back unchanged to postProcess so the listener can match results to requests.
	 */
	private int mReqId;
	/**
	 * Extra parameters, always starting with a '&'<BR>
	 * Example : &key1=value1&key2=value2
	 */
	public static String EXTRA_PARAMS = "";

	private static final boolean LOG = false;

	/**
	 * The base URL of the web app, to which page names such as "login.php"
	 * are appended.
	 */
	public static String MAIN_URL = null;

	public static void setWebAppURL(String url) {
		MAIN_URL = url;
	}

	/**
	 * Always starting with a '&'<BR>
	 * Example : &key1=value1&key2=value2
	 * 
	 * @param params
	 */
	public static void setExtraParams(String params) {
		WebAppLoader.EXTRA_PARAMS = params;
	}

	public WebAppLoader(IMogoWebappHttpLoader parent) {
		mParent = parent;

		if (mCachePages == null) {
			mCachePages = new HashMap<String, String>();
		}
	}

	/**
	 * After this call, neither addCachePage nor the cache write in run stores anything until
	 * another loader is constructed and recreates the map.
	 */
	public synchronized static void clean() {
		mSessionName = null;
		mSessionID = null;

		if (mCachePages != null) {
			mCachePages.clear();
		}
		mCachePages = null;

	}
	
	public static synchronized boolean checkExists(String pageName) {
		boolean exists = false;
		if(mCachePages == null) return exists;
		exists = mCachePages.containsKey(pageName);
		return exists;
	}

	public static synchronized String getCachePage(String pageName) {
		String returnPage = null;
		if (mCachePages != null && mCachePages.containsKey(pageName)) {
			returnPage = mCachePages.get(pageName);
		}

		return returnPage;
	}
	
	/**
	 * The stored file with the same name is deleted only when the page is also in the memory map.
	 */
	public static synchronized void removeCachePage(String pageName) {
		if (mCachePages != null && mCachePages.containsKey(pageName)) {
			
			mCachePages.remove(pageName);
			AppUtils.deleteFile(pageName);
		}
	}

	public synchronized static void addCachePage(String pageName, String pageData) {
		if (mCachePages != null) {
			mCachePages.put(pageName, pageData);
		}
	}

	/**
	 * If AppUtils has no instance, this returns without starting the thread, so the listener is
	 * never called.
	 */
	public void doLogin(int reqId) {
		if(MAIN_URL==null)
			throw new IllegalStateException("setWebAppURL must be called before calling doLogin");
		mReqId = reqId;
		mCurUrl = MAIN_URL + "login.php";

		AppUtils appUtils = AppUtils.getInstance();

		if (appUtils == null) {
			return;
		}

		mCurPostData = "LOGANDROID=1&uid=" + appUtils.getSimSerialNumber()
				+ "&seed=" + appUtils.getUID() + "&lang=" + appUtils.getIsoLanguageForData() + "&locale="
				+ appUtils.getLocale() + "&mev=" + appUtils.getVersionCode()
				+ EXTRA_PARAMS;

		// Unlike loadPage and fetchUrl, this sends no STATUS_LOADING notice before starting.
		start();
	}

	public synchronized String getCurPageName() {
		return mPageName;
	}

	public synchronized void loadPage(int reqId, String pageName) {
		mReqId = reqId;
		mPageName = pageName;

		mMd5 = "noMd5";
		mPageData = null;
		
		// On a memory hit, both callbacks run synchronously on the caller's thread and no thread
		// is started.
		if (checkExists(pageName)) {
			mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
			mParent.postProcess(mReqId, null, mPageName, getCachePage(mPageName));
			
		} else {

			// A stored copy fills the memory map and supplies the md5 that getBasePostData sends
			// with the request.
			byte[] bytes = AppUtils.loadFile(pageName);
			if (bytes != null) {
				
				mPageData = new String(bytes);
				String[] parts = mPageData.split("§");
				
				// the fourth '§'-separated field starts with the md5 of the cached page
				if (parts != null && parts.length > 3) {
					mMd5 = parts[3].substring(0, 32);
				}
				
				addCachePage(mPageName, mPageData);
			}

			mCurUrl = getBaseUrl(pageName);
			mCurPostData = getBasePostData(pageName);

			mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);

			start();
		}
	}

	public void fetchUrl(int reqId, String url, String postData) {
		mReqId = reqId;
		mCurUrl = url;
		mCurPostData = postData;

		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);

		start();
	}

	/**
	 * Splits at the first '?' only. For example, "a.php?x=1&y=2" gives the URL "a.php" and the
	 * body "x=1&y=2"; without a '?' the body is null.
	 */
	public void fetchUrl(int reqId, String url) {

		String[] parts = url.split("\\?", 2);

		String postData = null;
		if (parts.length > 1) {
			postData = parts[1];
		}

		fetchUrl(reqId, parts[0], postData);
	}

	/**
	 * Both arguments must be non-null because they are trimmed. Until this is called, page bodies
	 * contain "null=null".
	 */
	public static void setSession(String name, String id) {
		mSessionName = name.trim();
		mSessionID = id.trim();
	}

	protected String getBaseUrl(String pageName) {
		return MAIN_URL + "index.php";
	}

	protected String getBasePostData(String pageName) {
		AppUtils appUtils = AppUtils.getInstance();

		return "p=" + pageName + "&uid="
				+ appUtils.getSimSerialNumber() + "&ifc=1&dev="
				+ Build.PRODUCT + "&seed=" + appUtils.getUID() + "&lang="
				+ appUtils.getIsoLanguageForData() + "&locale=" + appUtils.getLocale()
				+ "&mev=" + appUtils.getVersionCode() + "&md5=" + mMd5
				+ "&" + mSessionName + "=" + mSessionID + "&webkitanim=false"
				+ EXTRA_PARAMS;
	}

	public static String getSessionString() {
		return mSessionName + "=" + mSessionID;
	}

	public void run() {
		Exception exception = null;
		StringBuffer content = new StringBuffer();
		BufferedReader in = null;

		InputStream result = HttpManager.request(mCurUrl.trim(), mCurPostData,
				"Android");

		// A null stream is reported as an IOException, so the listener always gets either content
		// or an exception.
		if (result == null) {
			exception = new IOException("network unavailable");

		} else {
			try {
				in = new BufferedReader(new InputStreamReader(result, "utf-8"));
				String line;

				while ((line = in.readLine()) != null) {
					content.append(line);
					content.append("\n");
				}

			} catch (Exception ex) {
				exception = ex;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
				// Only text containing "</html>" under a name without a comma is cached, replacing
				// any earlier entry for that name.
				if (content.indexOf("</html>") != -1 && !mPageName.contains(",")) {
					synchronized (WebAppLoader.class) {
						if (mCachePages != null) {
							mCachePages.put(mPageName, content
									.toString());
						}
					}
				}
			}
		}

		// Reached on every path. After a read failure, the listener still gets whatever text was
		// read, which may be empty.
		mParent
				.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
		mParent.postProcess(mReqId, exception, mPageName, content.toString());

		// Releases the listener; a Thread can be started only once, so each instance serves one
		// request.
		mParent = null;
	}
}
