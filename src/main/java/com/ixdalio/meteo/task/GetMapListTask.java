/*
 * Fetches the list of map videos for an address from the meteo proxy, caches their thumbnails,
 * stores the list locally and then reports it to a TaskListener. doInBackground calls loadMaps,
 * which streams the JSON reply with a Gson JsonReader, fills radars and success, and saves through
 * MapDao. loadMaps ends with publishProgress even after an IOException. onProgressUpdate then runs
 * on the main thread and chooses onSucceed or onFailed(0) from those two fields.
 */
package com.ixdalio.meteo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetMapListTask extends AsyncTask {

	private Context context;
	private MeteoAddress address;
	private TaskListener listener;
	private List<RadarVideo> radars = null;
	/**
	 * Set by the "success" key, forced false by a non-null "error" and forced true once content is
	 * saved. Keys are handled in stream order, so for {"content":{...},"success":false} the later
	 * key wins and failure is reported.
	 */
	private boolean success;
	private static final boolean LOG = false;

	public GetMapListTask (Context context, MeteoAddress address, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if (isCancelled()) {
			return null;
		}
		loadMaps();
		return null;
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
		
		if (!success || radars == null) {
			listener.onFailed(0);
		} else {
			listener.onSucceed(radars);
		}
	}
	
	private void loadMaps() {
        InputStream input;
        JsonReader reader;
		try {
			input = NetworkUtil.getInputStreamForUrl(getProxyMapsUrl(context, address));
	        reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
	        
	        reader.beginObject();
	        while (reader.hasNext()) {
	            String name = reader.nextName();
	            // The token is peeked before the value is consumed, so null "error" and "content"
	            // values are read with nextNull instead of throwing as a string or object read
	            // would.
	            boolean nullRead = reader.peek() == JsonToken.NULL;
	            if (name.equals("success")) {
	            	success = reader.nextBoolean();
	            } else if (name.equals("error")) {
	                if (nullRead) {
	                	reader.nextNull();
	                } else {
		                String error = reader.nextString();
		                if (error != null) {
		                	Log.e("GetMapListTask", "doInBackground: error="+error);
		                }
		                success = false;
	                }
	            } else if (name.equals("content")) {
	                if (nullRead) {
	                	reader.nextNull();
	                } else {
		                reader.beginObject();
		                // A fresh list is made for each content object. Entries that throw
		                // ParseException are logged and the loop goes on, and entries whose map id
		                // is "I39" are left out.
		                radars = new ArrayList<RadarVideo>();
		                while (reader.hasNext()) {
		                    String name2 = reader.nextName();
		                    reader.peek();
		                    if (name2.equals("maps")) {
		                    	reader.beginArray();
		                    	while (reader.hasNext()) {
		                    		try {
		                    			RadarVideo radar = RadarVideo.fromJsonReader(reader);
		                    			if (radar != null) {
		                    				if (!radar.getMapid().equals("I39")) {
		                    					radars.add(radar);
		                    				}
		                    			}
		                    		} catch (ParseException e) {
		                    			e.printStackTrace();
		                    			Log.e("GetMapListTask", "ParseException", e);
		                    		}
		                    	}
		                    	reader.endArray();
		                    } else {
		                    	// Keys inside content other than "maps" are skipped whole, so
		                    	// extra fields do not stop the parse.
		                    	reader.skipValue();
		                    }
		                }
		                reader.endObject();
	
		                saveRadars(radars);
		                success = true;
	                }
	            } else {
	            	Log.e("GetMapListTask", "unknown json property "+name+", skipping value");
	                reader.skipValue();
	            }
	        }
	        reader.endObject();
	        reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("GetMapListTask", "IOException", e);
		}
        this.publishProgress();
	}

    /**
     * Returns the text after the last dot, or null when there is no dot or the dot is the last
     * character: "a.png" gives "png", while "a." and "a" give null.
     */
    private String getExtension(String fileName) {
        int pointPosition = fileName.lastIndexOf('.');
        if (pointPosition < 0 || pointPosition >= fileName.length()-1) {
            return null;
        } else {
            return fileName.substring(pointPosition + 1);
        }
    }

	/**
	 * Sets the thumbnail path from the local cache and downloads the file on a miss. When the
	 * server sent no thumbnail URL, the radar background file is used instead, and a failed
	 * download leaves the path unset.
	 */
	private void loadThumbnail(RadarVideo radar) {
		String thumbnailUrl = radar.getThumbnail();
		if (thumbnailUrl==null || thumbnailUrl.equals("") || thumbnailUrl.equals("null")) {
			// image is missing on server
			if (radar.getRadar() != null && radar.getRadar().getBackground() != null) {
                radar.setThumbnailFile(radar.getRadar().getBackground().getFile().getAbsolutePath());
			}
			return;
		}
		File cacheDir = new File(context.getCacheDir(), "maps");
        // Cache names are the MdUtil.md5 hash of the URL plus the extension, so the same URL maps
        // to the same file. A URL with no extension gives a name ending in ".null".
        File thumbnailFile = new File(cacheDir, MdUtil.md5(thumbnailUrl)+"."+getExtension(thumbnailUrl));
		if (thumbnailFile.exists()) {
			radar.setThumbnailFile(thumbnailFile.getAbsolutePath());
		} else if (NetworkUtil.downloadFile(thumbnailUrl, thumbnailFile)) {
			radar.setThumbnailFile(thumbnailFile.getAbsolutePath());
		}
	}

	/**
	 * Each thumbnail is resolved before saveMaps, so the stored entries carry their file paths.
	 * The list is saved under the address geoname id.
	 */
	private void saveRadars(List<RadarVideo> radars) {
		MapDao dao = new MapDao(context);
		for (int i=0; i<radars.size(); i++) {
			loadThumbnail(radars.get(i));
		}
		dao.saveMaps(address.getGeonameid(), radars);
	}
	
	/**
	 * Builds the query "cmd=maps&geoid=<id>[&country=<iso2>]&<checksum, version, language
	 * params>". The country part is left out when the address has none, and null is returned when
	 * MeteoUtil cannot form a URI.
	 */
	public static String getProxyMapsUrl(Context context, MeteoAddress address) {
		// checksum, app version and language parameters
		String params = MeteoUtil.getChecksumAppVersionLangParams(context, MeteoUtil.getLanguage(context));

		StringBuilder buf = new StringBuilder();
		buf.append("cmd=maps");
		buf.append("&geoid="+address.getGeonameid());
		
		if (address.getCountryISO2() != null) {
			buf.append("&country="+address.getCountryISO2());
		}
		
		buf.append("&"+params);
		
		URI uri = MeteoUtil.getMeteoURI(buf.toString());
		if (uri == null) {
			return null;
		}
		return uri.toASCIIString();
	}	
}
