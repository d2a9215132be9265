/*
 * Lets the user pick the city for a newly placed widget. It reads the widget id from the launching
 * intent and lists the saved addresses, or a single default address when none are saved. On a tap
 * it hands the chosen address to MeteoWidgetProvider.updateAppWidget, then returns RESULT_OK
 * carrying the same id.
 */
package com.ixdalio.meteo.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.appwidget.CitiesAdapter;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.ArrayList;
import java.util.List;

public class AppwidgetActivity extends Activity {

    private static final boolean LOG = false;

    private int mAppWidgetId;
    private CitiesAdapter mAdapter;
    private Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Put the default RESULT_CANCELED
        setResult(RESULT_CANCELED);

        // Find the widget id
        Intent intent = getIntent();
        // The canceled result set above stays in force for every early exit, so the host drops the
        // widget if the user leaves without choosing.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If it's invalid return 
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // With no extras, mAppWidgetId keeps its field default 0, which equals
            // INVALID_APPWIDGET_ID, so a missing id also ends here.
            finish();
            return;
        }

        AddressDao dao = new AddressDao(this);
        List<MeteoAddress> locations = dao.getAddresses();
        // A null or empty list is replaced by one default address for Config.COUNTRY_ISO2, so the
        // list always has at least one row.
        if (locations == null || locations.size() == 0) {
            locations = new ArrayList<MeteoAddress>();
            locations.add(DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2));
        }

        setTitle(R.string.cityselect);
        mHandler = new Handler();

        setContentView(R.layout.citysearch);

        final ListView lv = (ListView)findViewById(R.id.listViewCities);
        mAdapter = new CitiesAdapter(this, locations);

        // The adapter is attached in a posted runnable, so it reaches the list only after onCreate
        // returns; the click handler reads items from mAdapter, not from the list view.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(mAdapter);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                MeteoAddress address = (MeteoAddress)mAdapter.getItem(position);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppwidgetActivity.this);
                // This stores the address for the widget and starts an asynchronous load; the
                // widget is drawn later, when the load listener fires.
                MeteoWidgetProvider.updateAppWidget(AppwidgetActivity.this, appWidgetManager, mAppWidgetId,
                        address);

                Intent resultValue = new Intent();
                // The host reads the widget id from the result extras to complete placement.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();

            }
        });


    }

}
