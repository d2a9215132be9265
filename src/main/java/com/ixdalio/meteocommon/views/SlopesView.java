package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.util.List;

/**
 * Expandable section of ski resorts: per resort its name, altitudes and snow depths in the chosen
 * elevation unit (m and cm, or ft and in), and the open runs of alpine ski, cross-country ski and
 * sledge. An empty or null list shows the empty text.
 */
public class SlopesView extends SectionView {

	/** The section id of the slopes in the forecast pages. */
	private static final int SLOPES_SECTION = 2;

	public SlopesView(Context context) {
		super(context, SLOPES_SECTION);
		setTitle(R.string.slopes);
	}

	public SlopesView(Context context, List<Slope> slopes) {
		this(context);
		setSlopes(slopes);
	}

	public void setSlopes(List<Slope> slopes) {
		if (slopes == null || slopes.size() == 0) {
			setContentView(getEmptyView(null));
			return;
		}
		Context context = getContext();
		int unit = new OptionDao(context).getElevationUnit();
		String snowUnit = context.getString(unit == 1 ? R.string.unit_snow_in : R.string.unit_snow_cm);
		LinearLayout list = newList(context);
		for (Slope slope : slopes) {
			list.addView(newRow(context, 0, slope.getName(),
					UnitUtil.getElevationString(context, slope.getAltitudeMin(), unit) + " - " + UnitUtil.getElevationString(context, slope.getAltitudeMax(), unit)));
			list.addView(newRow(context, 0, "",
					convertSnow(slope.getSnowMin(), unit) + " - " + convertSnow(slope.getSnowMax(), unit) + " " + snowUnit));
			LinearLayout runs = new LinearLayout(context);
			runs.addView(newRow(context, R.drawable.ic_ski, null, slope.getAlpineOpen() + "/" + slope.getAlpineTotal()));
			runs.addView(newRow(context, R.drawable.ic_crosscountryski, null, slope.getCrosscountryOpen() + "/" + slope.getCrosscountryTotal()));
			runs.addView(newRow(context, R.drawable.ic_sledge, null, slope.getSledgeOpen() + "/" + slope.getSledgeTotal()));
			list.addView(runs);
		}
		setContentView(list);
	}

	/** Centimetres, or inches (rounded) for elevations in feet. */
	private static int convertSnow(int centimetres, int elevationUnit) {
		return elevationUnit == 1 ? Math.round(centimetres / 2.54f) : centimetres;
	}

	static LinearLayout newList(Context context) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return list;
	}

	/**
	 * A row of an optional icon (0 for none), a name filling the width (null for none, in bold
	 * otherwise) and a value.
	 */
	static LinearLayout newRow(Context context, int icon, String name, String value) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(name == null ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (icon != 0) {
			ImageView iconView = new ImageView(context);
			iconView.setImageResource(icon);
			row.addView(iconView);
		}
		if (name != null) {
			TextView nameView = new TextView(context);
			nameView.setTextColor(Color.WHITE);
			nameView.setTypeface(null, Typeface.BOLD);
			nameView.setText(name);
			nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(nameView);
		}
		TextView valueView = new TextView(context);
		valueView.setTextColor(Color.WHITE);
		valueView.setText(value);
		row.addView(valueView);
		return row;
	}
}
