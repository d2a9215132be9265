/*
 * Robolectric test that builds a WatersView for one lake at 20 degrees and checks that its shown
 * temperature follows the unit saved in OptionDao, but only after setWaters is called with true.
 */
package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Water;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatersViewTest {

	/**
	 * Walks the tree depth first, giving each TextView's text plus '|' and nothing for other
	 * leaves, so adjacent views read as 'Lac Léman|68°F|'.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void showsTemperaturesInTheChosenUnitOnceForced() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		OptionDao optionDao = new OptionDao(context);
		List<Water> waters = Collections.singletonList(new Water(new JSONObject("{\"name\":\"Lac Léman\",\"type\":\"lake\",\"temperature\":20,\"date\":null}")));
		optionDao.saveTemperatureUnit(1);
		WatersView view = new WatersView(context, waters);
		// Unit 1 shows Fahrenheit: 20 × 9 / 5 + 32 = 68.
		assertTrue(texts(view), texts(view).contains("Lac Léman|68°F|"));

		// a unit change shows once the page forces the redraw
		optionDao.saveTemperatureUnit(0);
		// With false the view keeps its old text, so the saved change to unit 0 is not shown yet.
		view.setWaters(waters, false);
		assertTrue(texts(view), texts(view).contains("68°F"));
		view.setWaters(waters, true);
		assertTrue(texts(view), texts(view).contains("Lac Léman|20°C|"));
	}
}
