/*
 * Wraps one named, dated integer value with its identifier and text. It is built from a
 * JSONObject, and getJSON writes the same five keys back.
 */
package com.ixdalio.meteo.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScaleForecast {

    /**
     * One hour in milliseconds: 1 × 60 × 60 × 1000 = 3,600,000.
     */
    public static final long EXPIRATION_MILLISEC = 1 * 60 * 60 * 1000; // 1 hour

    private String identifier;
    private String name;
    private Date date;
    private int value;
    private String text;

    public ScaleForecast(JSONObject json) throws ParseException, JSONException {
        // The text fields use optString, so absent keys do not fail. The value uses getInt, which
        // throws JSONException when the key is missing or not numeric. The date must parse as
        // yyyy-MM-dd, or a ParseException propagates.
        identifier = json.optString("identifier");
        name = json.optString("name");
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.optString("date"));
        value = json.getInt("value");
        text = json.optString("text");
    }

    public static ScaleForecast fromJSON(JSONObject json) throws ParseException, JSONException {
        return new ScaleForecast(json);
    }
    
    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("identifier", identifier);
        json.put("name", name);
        json.put("value", value);
        json.put("text", text);
        json.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        return json;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
