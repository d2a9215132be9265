/*
 * Loads one map video by id from the meteo proxy, stores it locally and reports it to a
 * TaskListener. doInBackground runs loadMap, logs any IOException or ParseException, then calls
 * publishProgress. onProgressUpdate on the main thread then calls onSucceed with radarVideo, or
 * onFailed(0) while radarVideo is still null. Only content.map is used from the reply; "success"
 * and "error" are read and dropped.
 */
package com.ixdalio.meteo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GetMapTask  extends AsyncTask {

	private Context context = null;
	private String mapid = null;
	private TaskListener listener = null;
	private RadarVideo radarVideo = null;
	private static final boolean LOG = false;

	public GetMapTask (Context context, String mapid, TaskListener listener) {
		this.context = context;
		this.mapid = mapid;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if (isCancelled()) {
			return null;
		}
		
		// Errors are caught here rather than in loadMap so that publishProgress below still runs
		// and the listener hears of the failure.
		try {
			loadMap();
		} catch (IOException e) {
			Log.e("IDMOBILE", "GetMapTask.doInBackground: IOException loading map", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "GetMapTask.doInBackground: ParseException loading map", e);
		}
		
		publishProgress();
		
		return null;
	}
	
	private void loadMap() throws IOException, ParseException {
		InputStream input = NetworkUtil.getInputStreamForUrl(getProxyMapUrl(context, mapid));
        JsonReader reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
        
		// The finally block closes the reader on every path out of parsing, including exceptions
		// thrown in the middle of an object.
		try {
        reader.beginObject();
		while (reader.hasNext()) {
		    String name = reader.nextName();
		    if (name.equals("success")) {
		    	reader.nextBoolean();
		    } else if (name.equals("error")) {
		    	boolean nullRead = (reader.peek() == JsonToken.NULL);
		    	if (nullRead) {
		    		reader.nextNull();
		    	} else {
		    		reader.nextString();
		    	}
		    } else if (name.equals("content")) {
		    	reader.beginObject();
		    	while (reader.hasNext()) {
		    		String name2 = reader.nextName();
		    		if (name2.equals("map")) {
		    			// The map object is opened here and closed after
		    			// Radar.getMapFromJsonReader returns, so that method has to consume
		    			// exactly the members of this object.
		    			reader.beginObject();
		    			radarVideo = Radar.getMapFromJsonReader( context, reader, mapid);
		    			reader.endObject();
		    		} else {
		    			Log.w("IDMOBILE", "GemMapTask.loadMap: unsupported json property, name="+name2);
		    			reader.skipValue();
		    		}
		    	}
		    	reader.endObject();
		    } else {
		    	Log.w("IDMOBILE", "GetMapTask.loadMap: unsupported json property, name="+name);
		    	reader.skipValue();
		    }
	    }
		reader.endObject();
		} finally {
			reader.close();
		}
		
		// The id and date are set on any parsed video. It is saved through MapDao, with a load
		// time on its Radar, only when a Radar is present; a video without one still reaches the
		// listener.
		if (radarVideo != null ) {
			radarVideo.setMapid(mapid);
			radarVideo.setDate(new Date());
			if (radarVideo.getRadar() != null) {
				radarVideo.getRadar().setLoadDate(Calendar.getInstance());

		        MapDao dao = new MapDao(context);
		        dao.saveMap(radarVideo);
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (isCancelled()) {
			return;
		}
		if (radarVideo == null) {
			listener.onFailed(0);
		} else {
			listener.onSucceed(radarVideo);
		}
	}
	
	/**
	 * The query is "cmd=map&id=<mapid>&<checksum, version, language params>". Null comes back when
	 * MeteoUtil cannot form a URI.
	 */
	public static String getProxyMapUrl(Context context, String mapid) {
		// checksum, app version and language parameters
		String params = MeteoUtil.getChecksumAppVersionLangParams(context, MeteoUtil.getLanguage(context));

		StringBuilder buf = new StringBuilder();
		buf.append("cmd=map");
		buf.append("&id="+mapid);
		buf.append("&"+params);
		
		URI uri = MeteoUtil.getMeteoURI(buf.toString());
		if (uri == null) {
			return null;
		}
		return uri.toASCIIString();
	}

	public String getMapid() {
		return mapid;
	}

	/**
	 * Replaces the listener that onProgressUpdate and onCancelled notify; the one set last before
	 * they run is the one called.
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	
}
