package com.ixdalio.meteocommon.model;

import com.ixdalio.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The regional text forecast: {"text","date" (issued),"expiration"}, dates
 * "yyyy-MM-dd HH:mm:ss"; stored with the same keys.
 */
public class Bulletin {

	/** Without an expiration date, a bulletin is kept 3 hours after it was issued. */
	private static final long DEFAULT_VALIDITY_MILLISEC = 3 * 60 * 60 * 1000;

	private String text;
	private Date date;
	private Date expiration;

	public Bulletin(JSONObject json) throws JSONException, ParseException {
		text = json.getString("text");
		date = JSONUtil.optMysqlDatetime(json, "date");
		expiration = JSONUtil.optMysqlDatetime(json, "expiration");
	}

	public JSONObject getJson() throws JSONException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		JSONObject json = new JSONObject();
		json.put("text", text);
		json.put("date", date == null ? null : sdf.format(date));
		json.put("expiration", expiration == null ? null : sdf.format(expiration));
		return json;
	}

	public String getText() {
		return text;
	}

	public boolean isExpired() {
		Date end = expiration != null ? expiration : date != null ? new Date(date.getTime() + DEFAULT_VALIDITY_MILLISEC) : null;
		return end == null || end.getTime() < System.currentTimeMillis();
	}
}
