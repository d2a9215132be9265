/*
 * Keeps home-screen weather widgets filled with the latest observation for each widget's chosen
 * address. Updates and the configuration activity start an asynchronous load through a per-widget
 * LiveProvider, and OnWidgetLiveLoadedListener persists the result and redraws. Static maps keyed
 * by widget id (city names, last observations, providers) and one lazily created LiveDao are
 * shared by every path. Drawing builds RemoteViews from the freshest observation available and the
 * stored city, and deleting a widget clears both the stored and the cached data.
 */
package com.ixdalio.meteo.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.appwidget.LiveProvider;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MeteoWidgetProvider extends AppWidgetProvider {

    private static final boolean LOG = false;

    /**
     * Stays null until initTranslation runs; its null check also guards the three other text
     * fields.
     */
    static String[] mTxtMeteo;
    static String txtStation;
    private static String txtCity;
    private static String txtNoLive;

    /**
     * Created on first use from whichever context arrives first, then shared by all widgets.
     */
    private static LiveDao dao = null;

    // maps the live symbol (1-based) to an index in mTxtMeteo
    public static int[] mStringMapTxt = { 1,2,3,4,5,5,6,7,8,6,7,8,9,10,11,12,10,11,13,13,13,14,15,15,14,16,15,14,16,17,18,18,18,18,18,18,18,18,18,18,18,18,19,19,19,19,19,20,19,19,21,19,19,20,22,23,22,0 };

    /**
     * Caches keyed by widget id: the city shown, the last observation drawn, and the provider that
     * loads observations; onDeleted removes all three entries.
     */
    static Map<Integer, String> mNames = new HashMap<Integer, String>();
    static Map<Integer, Live> mLives = new HashMap<Integer, Live>();
    static Map<Integer, LiveProvider> mLiveProviders = new HashMap<Integer, LiveProvider>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        initWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Loads the localized texts once per process; index k of mTxtMeteo holds string meteoTxtk,
     * which mStringMapTxt entries point into.
     */
    private static void initTranslation(Context context) {
        if (mTxtMeteo == null) {
            txtStation = context.getString(R.string.station);
            txtCity = context.getString(R.string.city);
            txtNoLive = context.getString(R.string.no_live);

            mTxtMeteo = new String[24];

            mTxtMeteo[0 ] = context.getString(R.string.meteoTxt0);
            mTxtMeteo[1 ] = context.getString(R.string.meteoTxt1);
            mTxtMeteo[2 ] = context.getString(R.string.meteoTxt2);
            mTxtMeteo[3 ] = context.getString(R.string.meteoTxt3);
            mTxtMeteo[4 ] = context.getString(R.string.meteoTxt4);
            mTxtMeteo[5 ] = context.getString(R.string.meteoTxt5);
            mTxtMeteo[6 ] = context.getString(R.string.meteoTxt6);
            mTxtMeteo[7 ] = context.getString(R.string.meteoTxt7);
            mTxtMeteo[8 ] = context.getString(R.string.meteoTxt8);
            mTxtMeteo[9 ] = context.getString(R.string.meteoTxt9);
            mTxtMeteo[10] = context.getString(R.string.meteoTxt10);
            mTxtMeteo[11] = context.getString(R.string.meteoTxt11);
            mTxtMeteo[12] = context.getString(R.string.meteoTxt12);
            mTxtMeteo[13] = context.getString(R.string.meteoTxt13);
            mTxtMeteo[14] = context.getString(R.string.meteoTxt14);
            mTxtMeteo[15] = context.getString(R.string.meteoTxt15);
            mTxtMeteo[16] = context.getString(R.string.meteoTxt16);
            mTxtMeteo[17] = context.getString(R.string.meteoTxt17);
            mTxtMeteo[18] = context.getString(R.string.meteoTxt18);
            mTxtMeteo[19] = context.getString(R.string.meteoTxt19);
            mTxtMeteo[20] = context.getString(R.string.meteoTxt20);
            mTxtMeteo[21] = context.getString(R.string.meteoTxt21);
            mTxtMeteo[22] = context.getString(R.string.meteoTxt22);
            mTxtMeteo[23] = context.getString(R.string.meteoTxt23);
        }

    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE with every id bound to this provider;
     * AppWidgetProvider.onReceive routes it to onUpdate, which reloads each widget.
     */
    public static void refreshAppwidgets(Context context) {

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, MeteoWidgetProvider.class));

        Intent intent = new Intent(context, MeteoWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Widgets with no stored address are skipped, so they are neither reloaded nor redrawn here.
     */
    private void initWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        initTranslation(context);

        // For each widget that needs an update
        int widgetCount = appWidgetIds.length;
        for (int i = 0; i < widgetCount; i++) {

            int appWidgetId = appWidgetIds[i];

            MeteoAddress address = getDao(context).getAppwidgetAddress(appWidgetId);

            if (address != null) {
                mNames.put(appWidgetId, address.getCity());
                // Each call gets a new listener bound to this id, so the callback knows which
                // widget to redraw.
                getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
            }
        }

    }


    /**
     * One provider per widget id, reused across loads, so getLive later reads the result of that
     * widget's most recent load.
     */
    private static LiveProvider getLiveProvider(int appWidgetId) {
        if (!mLiveProviders.containsKey(appWidgetId)) {
            mLiveProviders.put(appWidgetId, LiveProvider.getNewInstance());
        }
        return mLiveProviders.get(appWidgetId);
    }

    private static LiveDao getDao(Context context) {
        if (dao == null) {
            dao = new LiveDao(context);
        }
        return dao;
    }

    /**
     * The address is stored before loading starts, so getCity can show the city even if the load
     * fails.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, MeteoAddress address) {

        LiveDao dao = getDao(context);
        mNames.put(appWidgetId, address.getCity());
        dao.saveAppwidgetAddress(appWidgetId, address);

        getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        Uri data = intent.getData();

        if (data != null) {
            try {
                Integer.parseInt(data.getLastPathSegment());
            } catch (Exception e) {
            }

        }

        // The superclass dispatches by action to onUpdate, onDeleted and the other callbacks.
        super.onReceive(context, intent);
    }

    /**
     * For each id it deletes the stored observation for the widget's address, then the address
     * mapping and the three cache entries, so a reused id starts empty.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        LiveDao dao = getDao(context);

        for (int i=0; i<appWidgetIds.length; i++) {

            MeteoAddress address = dao.getAppwidgetAddress(appWidgetIds[i]);
            if (address != null) {
                dao.deleteLive(address);
            }

            dao.deleteAppwidgetAddress(appWidgetIds[i]);
            mNames.remove(appWidgetIds[i]);
            mLives.remove(appWidgetIds[i]);
            mLiveProviders.remove(appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Holds the context and widget id for one load and redraws that widget when the load
     * completes.
     */
    static class OnWidgetLiveLoadedListener implements LiveProvider.OnLiveLoadedListener {

        private Context mContext;
        private int mAppWidgetId;

        public OnWidgetLiveLoadedListener(Context context, int appWidgetId) {
            mContext = context;
            mAppWidgetId = appWidgetId;
        }

        @Override
        public void onLiveLoaded(Live live) {
            // On success it reads the provider's own observation rather than the parameter, stores
            // that observation's address as the widget's address, saves the observation and
            // refreshes both caches; any exception skips the rest of this block.
            if (live != null) {
                try {
                    Live myLive = getLiveProvider(mAppWidgetId).getLive();
                    getDao(mContext).saveAppwidgetAddress(mAppWidgetId, myLive.getAddress());
                    getDao(mContext).saveLive(myLive);
                    mNames.put(mAppWidgetId, myLive.getAddress().getCity());
                    mLives.put(mAppWidgetId, myLive);
                } catch (Exception e) {
                }
            }

            // The texts are loaded here because the updateAppWidget path reaches this callback
            // without calling initTranslation; the redraw runs even when live is null, falling
            // back to cached or stored data.
            initTranslation(mContext);
            updateWidgetState(mContext, mAppWidgetId);
            // The listener is single-use: it drops its context after drawing once.
            mContext = null;
        }
    }

    /**
     * Any exception while building or pushing the views is swallowed, and the widget keeps its
     * previous content.
     */
    public static void updateWidgetState(Context context, int appWidgetId) {
        try {

            RemoteViews widget = buildViews(context, appWidgetId);
            if (widget != null) {
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widget);
            }

        } catch (Exception e) {
        }
    }


    private static RemoteViews buildViews(Context context, int appWidgetId) throws Exception {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);

        // The per-widget data URI makes each click intent distinct, so PendingIntent.getActivity
        // with request code 0 does not reuse one widget's intent for another.
        Uri data = Uri.withAppendedPath(Uri.parse(context.getPackageName() + "://widget/id/"), String.valueOf(appWidgetId));
        Intent intent = new Intent(context, MeteoActivity.class);
        intent.setData(data);
        views.setOnClickPendingIntent(R.id.appwidget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Live live = getLive(context, appWidgetId);
        String city = getCity(context, appWidgetId);
        setViewInfos(context, views, city, live);

        return views;
    }

    /**
     * The stored address wins and refreshes mNames; only when none is stored does the cached name
     * serve, which may be null.
     */
    private static String getCity(Context context, int appWidgetId) {

        String city = null;
        MeteoAddress address = new LiveDao(context).getAppwidgetAddress(appWidgetId);
        if (address == null) {
            Log.e("IDMOBILE", "MeteoWidgetProvider.getCity: address is null for widgetid=" + appWidgetId);
            city = mNames.get(appWidgetId);
        } else {
            city = address.getCity();
            mNames.put(appWidgetId, city);
        }

        return city;
    }

    /**
     * Sources in order: the provider's current observation, then mLives, then the observation
     * stored for the widget's address. Whichever is found first is cached in mLives; a null result
     * leaves the cache unchanged.
     */
    private static Live getLive(Context context, int appWidgetId) {

        Live live = getLiveProvider(appWidgetId).getLive();

        if (live == null) {
            if (!mLives.containsKey(appWidgetId) || mLives.get(appWidgetId) == null) {
                MeteoAddress address = new LiveDao(context).getAppwidgetAddress(appWidgetId);
                live = getDao(context).getLive(address);
                if (live != null) {
                    mLives.put(appWidgetId, live);
                }
            } else {
                live = mLives.get(appWidgetId);
            }
        } else {
            mLives.put(appWidgetId, live);
        }

        return live;
    }


    /**
     * With no observation the info line shows txtNoLive, the image is left as is, and the station
     * and time lines are hidden.
     */
    private static void setViewInfos(Context context, RemoteViews views, String city, Live live) {
        String stationName = null;
        String temperatureText = null;
        String infoText = txtNoLive;

        try {
            Integer temperature = null;
            String liveStationName = null;
            Date date = null;

            if (live != null) {
                int resourceImg;

                int picto = live.getSymbol();
                // The symbol is 1-based: symbol 6 reads mStringMapTxt[5] = 5, giving mTxtMeteo[5].
                // A symbol of 0 or beyond the table throws, and the catch below leaves the later
                // views unset.
                infoText = mTxtMeteo[mStringMapTxt[picto-1]];
                temperature = live.getTemperature();
                liveStationName = live.getName();
                date = live.getDate();

                // Compute the image id
                resourceImg = MeteoUtil.getPictoImg(picto);
                views.setImageViewResource(R.id.image, resourceImg);
            }

            views.setTextViewText(R.id.city, city);

            // Set the information text
            SpannableString info = new SpannableString(infoText);
            info.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, info.length(), 0);
            views.setViewVisibility(R.id.text, View.VISIBLE);
            views.setTextViewText(R.id.text, info);


            // Unit 0 shows the stored value as is, e.g. 20 plus the unit string; any other unit
            // passes the value through celciusToFahrenheit first.
            int temperatureUnit = new OptionDao(context).getTemperatureUnit();
            String temperatureUnitString = UnitUtil.getTemperatureUnitString(temperatureUnit, 0);
            if (temperature != null) {
                if (temperatureUnit == 0) {
                    temperatureText = temperature + temperatureUnitString;
                } else {
                    temperatureText = UnitUtil.celciusToFahrenheit(String.valueOf(temperature)) + temperatureUnitString;
                }

            } else {
                // Without a temperature the view stays visible but shows an empty string.
                temperatureText = "";
            }

            // Set the station information
            if (liveStationName == null || liveStationName.equals("")) {
                views.setViewVisibility(R.id.station, View.GONE);
            } else {
                stationName = liveStationName;
                views.setViewVisibility(R.id.station, View.VISIBLE);
                // txtStation is a format pattern into which the station name is inserted.
                info = new SpannableString(String.format(txtStation, stationName));
                info.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, info.length(), 0);
                views.setTextViewText(R.id.station, info);
            }

            // Set the date information
            if (date == null) {
                views.setViewVisibility(R.id.time, View.GONE);
            } else {
                views.setViewVisibility(R.id.time, View.VISIBLE);
                // Formats a 24-hour clock in the default time zone, e.g. 14:05; Locale.US keeps
                // the digits ASCII.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String dateStr = sdf.format(date);
                views.setTextViewText(R.id.time, dateStr);
            }

            // Set the temperature
            views.setViewVisibility(R.id.temperature, View.VISIBLE);
            views.setTextViewText(R.id.temperature, temperatureText);

        } catch (Exception e) {
            // Don't update the layout
            Log.e("IDMOBILE", "MeteoWidgetProvider.setViewInfos: exception setting remote views content", e);
            // The exception is not rethrown, so buildViews still returns the views with whatever
            // was set before the failure.
            e.printStackTrace();
        }
    }

}
