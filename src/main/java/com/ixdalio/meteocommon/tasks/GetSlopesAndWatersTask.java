package com.ixdalio.meteocommon.tasks;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.tools.SlopesProvider;
import com.ixdalio.meteocommon.tools.WatersProvider;

import java.util.List;

/**
 * Gives the slopes and the waters of an address, from SlopeDao/WaterDao while fresh, else from the
 * proxy (then saved). Succeeds with {List of Slope, List of Water}, either null when it could not
 * be had; fails when neither could.
 */
public class GetSlopesAndWatersTask extends ProxyTask {

	private MeteoAddress address;
	private String language;

	public GetSlopesAndWatersTask(Context context, MeteoAddress address, String language, TaskListener listener) {
		super(context, listener);
		this.address = address;
		this.language = language;
	}

	@Override
	protected Object load() {
		SlopeDao slopeDao = new SlopeDao(context);
		List<Slope> slopes = slopeDao.getSlopes(address);
		if (slopes == null) {
			Object loaded = SlopesProvider.getSlopes(context, address);
			if (loaded instanceof List) {
				slopes = (List<Slope>) loaded;
				slopeDao.saveSlopes(slopes, address);
			}
		}
		WaterDao waterDao = new WaterDao(context);
		List<Water> waters = waterDao.getWaters(address, language);
		if (waters == null) {
			Object loaded = WatersProvider.getWaters(context, address);
			if (loaded instanceof List) {
				waters = (List<Water>) loaded;
				waterDao.saveWaters(waters, address, language);
			}
		}
		return slopes == null && waters == null ? null : new Object[] { slopes, waters };
	}
}
