/*
 * Checks that saving one map again through MapDao replaces its entry in the list saved earlier by
 * position, rather than adding it or moving it.
 */
package com.ixdalio.meteo.dao;

import static org.junit.Assert.assertEquals;

import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapDaoTest {

	@Test
	public void savingOneMapKeepsTheListSavedByPosition() throws Exception {
		MapDao dao = new MapDao(RuntimeEnvironment.getApplication());
		dao.saveMaps("3037543", Arrays.asList(RadarVideo.fromJson("{\"mapid\":\"7\"}"), RadarVideo.fromJson("{\"mapid\":\"8\"}")));
		RadarVideo radarVideo = RadarVideo.fromJson("{\"mapid\":\"8\"}");
		radarVideo.setRadar(new Radar());
		// Map 8 comes back with a radar set; the list must still hold two maps, with 7 before 8.
		dao.saveMap(radarVideo);

		assertEquals(2, dao.getMaps().size());
		assertEquals("7", dao.getMaps().get(0).getMapid());
		assertEquals("8", dao.getMaps().get(1).getMapid());
	}
}
