package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.util.List;

/**
 * Expandable section of bathing waters: per water its type icon (lake, river or pool), name and
 * temperature in the chosen unit. An empty or null list shows the empty text.
 */
public class WatersView extends SectionView {

	/** The section id of the waters in the forecast pages. */
	private static final int WATERS_SECTION = 1;

	private List<Water> waters = null;
	private boolean drawn = false;

	public WatersView(Context context) {
		super(context, WATERS_SECTION);
		setTitle(R.string.waters);
	}

	public WatersView(Context context, List<Water> waters) {
		this(context);
		setWaters(waters, true);
	}

	/** Draws a new list; the same list again only when forced (after a unit change). */
	public void setWaters(List<Water> waters, boolean forceRefresh) {
		if (drawn && waters == this.waters && !forceRefresh) {
			return;
		}
		this.waters = waters;
		drawn = true;
		if (waters == null || waters.size() == 0) {
			setContentView(getEmptyView(null));
			return;
		}
		Context context = getContext();
		int unit = new OptionDao(context).getTemperatureUnit();
		LinearLayout list = SlopesView.newList(context);
		for (Water water : waters) {
			int icon = Water.TYPE_POOL.equals(water.getType()) ? R.drawable.ico_water_swim_pool
					: Water.TYPE_RIVER.equals(water.getType()) ? R.drawable.ico_water_river : R.drawable.ico_water_lake;
			list.addView(SlopesView.newRow(context, icon, water.getName(), UnitUtil.getTemperatureString(water.getTemperature(), unit)));
		}
		setContentView(list);
	}
}
