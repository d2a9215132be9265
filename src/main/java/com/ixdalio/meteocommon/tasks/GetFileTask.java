package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;

/**
 * Downloads url to file, unless the file is younger than maxAgeMillis. Succeeds with the File.
 */
public class GetFileTask extends ProxyTask {

	private String url;
	private File file;
	private long maxAgeMillis;

	public GetFileTask(String url, File file, long maxAgeMillis, TaskListener listener) {
		this(null, url, file, maxAgeMillis, listener);
	}

	/**
	 * The context is not needed to download; both forms do the same.
	 */
	public GetFileTask(Context context, String url, File file, long maxAgeMillis, TaskListener listener) {
		super(context, listener);
		this.url = url;
		this.file = file;
		this.maxAgeMillis = maxAgeMillis;
	}

	@Override
	protected Object load() {
		if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMillis) {
			return file;
		}
		return NetworkUtil.downloadFile(url, file) ? file : null;
	}
}
