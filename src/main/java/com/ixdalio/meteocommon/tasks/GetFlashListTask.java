package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.MeteoAddress;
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
 * Loads the videos of a type ("flash" or "animation") for an address's country (cmd=flashlist),
 * downloads their thumbnails to cache/flashes, and saves them in FlashDao with the country and the
 * language the caller gave, which it compares later. Succeeds with the List of FlashVideo.
 */
public class GetFlashListTask extends ProxyTask {

	private MeteoAddress address;
	private String language;
	private String type;

	public GetFlashListTask(Context context, MeteoAddress address, String language, String type, TaskListener listener) {
		super(context, listener);
		this.address = address;
		this.language = language;
		this.type = type;
	}

	@Override
	protected Object load() throws IOException, JSONException, ParseException {
		Object content = getContent(context, MeteoUtil.getProxyFlashListUrl(context, address, type));
		if (content instanceof LoadingError) {
			return content;
		}
		JSONArray array = (JSONArray) content;
		List<FlashVideo> flashes = new ArrayList<>();
		for (int i = 0; i < array.length() && !isCancelled(); i++) {
			FlashVideo flash = new FlashVideo(array.getJSONObject(i));
			File file = new File(context.getCacheDir(), "flashes/" + MdUtil.md5(flash.getThumbnail()) + ".png");
			if (NetworkUtil.downloadFile(flash.getThumbnail(), file)) {
				flash.setThumbnailFile(file.getAbsolutePath());
			}
			flashes.add(flash);
		}
		new FlashDao(context).saveFlashes(type, flashes, address.getCountryISO2(), language);
		return flashes;
	}
}
