package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the webcams of an address (cmd=webcam, id = geonameid) with their preview images, saves
 * them in WebcamDao, and succeeds with the List of WebcamVideo.
 */
public class GetWebcamsTask extends ProxyTask {

	private MeteoAddress address;

	public GetWebcamsTask(Context context, MeteoAddress address, TaskListener listener) {
		super(context, listener);
		this.address = address;
	}

	@Override
	protected Object load() throws IOException, JSONException, ParseException {
		Object content = getContent(context, MeteoUtil.getProxyWebcamsUrl(context, address.getGeonameid()));
		if (content instanceof LoadingError) {
			return content;
		}
		JSONArray array = (JSONArray) content;
		List<WebcamVideo> webcams = new ArrayList<>();
		for (int i = 0; i < array.length() && !isCancelled(); i++) {
			WebcamVideo webcam = new WebcamVideo(array.getJSONObject(i));
			loadThumbnail(context, webcam);
			webcams.add(webcam);
		}
		new WebcamDao(context).saveWebcams(address.getGeonameid(), webcams);
		return webcams;
	}

	public static File getWebcamImageFile(Context context, String url) {
		return new WebcamDao(context).getFileForWebcamImage(url);
	}

	public static File getWebcamImageFile(Context context, WebcamVideo webcam) {
		return getWebcamImageFile(context, webcam.getPreviewUrl());
	}

	/**
	 * Downloads the preview image again, since a webcam's picture changes under the same URL, and
	 * sets it as the thumbnail file.
	 */
	public static void loadThumbnail(Context context, WebcamVideo webcam) {
		File file = getWebcamImageFile(context, webcam);
		if (NetworkUtil.downloadFile(webcam.getPreviewUrl(), file)) {
			webcam.setThumbnailFile(file.getAbsolutePath());
		}
	}
}
