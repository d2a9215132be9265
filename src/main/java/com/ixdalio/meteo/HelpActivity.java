/*
 * Shows an untitled help screen that pairs each weather icon with its caption. A static table of
 * icon and string resource pairs feeds a list adapter, which draws one row per entry in table
 * order. The rows cannot be selected, and the close handler ends the activity.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class HelpActivity extends Activity {

	/**
	 * The array order is the display order. Each entry pairs a drawable resource with a string
	 * resource, and getCount reads the array length, so adding a row needs only a new entry here.
	 */
	private static final Item[] ITEMS = { new Item(R.drawable.ic_help_orange_alert, R.string.information),
			new Item(R.drawable.ic_help_red_alert, R.string.alert),
			new Item(R.drawable.ico_details_temp_min, R.string.min_temperature),
			new Item(R.drawable.ico_details_temp_ressentie, R.string.feel_temperature),
			new Item(R.drawable.ico_details_temp_max, R.string.max_temperature),
			new Item(R.drawable.ico_details_wind_direction, R.string.wind_direction),
			new Item(R.drawable.ico_details_wind_force, R.string.wind_speed),
			new Item(R.drawable.ico_details_wind_rafale, R.string.wind_gusts),
			new Item(R.drawable.ico_details_limit_zero, R.string.limit_zero),
			new Item(R.drawable.ico_details_limit_snow, R.string.limit_snow),
			new Item(R.drawable.ico_details_limit_fog, R.string.limit_fog),
			new Item(R.drawable.ico_details_rain_risk, R.string.prob_rain),
			new Item(R.drawable.ico_details_pluviometry, R.string.rain_quantity),
			new Item(R.drawable.ico_details_humidity, R.string.humidity),
			new Item(R.drawable.ico_details_fiabilite, R.string.fiabilite),
			new Item(R.drawable.ico_details_pression_atmo, R.string.pressure),
			new Item(R.drawable.ico_detailstab_matin, R.string.sunrise),
			new Item(R.drawable.ico_detailstab_aprem, R.string.sunset),
			new Item(R.drawable.ico_detailstab_soir, R.string.moonrise),
			new Item(R.drawable.ico_detailstab_nuit, R.string.moonset),
			new Item(R.drawable.ico_water_lake, R.string.water_lake),
			new Item(R.drawable.ico_water_river, R.string.water_river),
			new Item(R.drawable.ico_water_swim_pool, R.string.water_pool),
			new Item(R.drawable.ic_ski, R.string.help_ski),
			new Item(R.drawable.ic_crosscountryski, R.string.help_crosscountry),
			new Item(R.drawable.ic_sledge, R.string.help_toboggan),
	};

	/**
	 * The class is static so that it holds no link to an activity instance and can live in the
	 * static ITEMS array.
	 */
	private static class Item {
		private int drawable;
		private int text;

		public Item(int drawable, int text) {
			this.drawable = drawable;
			this.text = text;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires this call before any content view is set, so it must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		// R.id.list must exist in activity_help, otherwise findViewById returns null and
		// setAdapter throws.
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new HelpAdapter());
	}

	private class HelpAdapter extends BaseAdapter {

		/**
		 * Returning false here and from isEnabled makes every row non-clickable, so the list is a
		 * read-only legend.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return ITEMS.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer, not the Item, so any caller of getItem
			// gets a number.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row from the ListView is reused when one is passed. Otherwise a new row
			// is inflated with attachToRoot false, so the parent's layout params apply but the
			// ListView still adds the row itself.
			if (convertView == null) {
				LayoutInflater li = getLayoutInflater();
				convertView = li.inflate(R.layout.activity_help_item, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			// The icon is set as the background, not as the image source, so it stretches to the
			// ImageView's bounds.
			icon.setBackgroundResource(ITEMS[position].drawable);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(ITEMS[position].text);
			
			return convertView;
		}

	}
	
	/**
	 * The public single-View signature is the form Android needs for a handler named in a layout's
	 * android:onClick. Renaming it or changing its parameter would break such a binding.
	 */
	public void onClickOnClose(View v) {
		finish();
	}
}
