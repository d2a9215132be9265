/*
 * Checks MeteoAddress identity. JSON parsing and writing round-trip, and equality and hash follow
 * the geonameid when one is set. Without an id, equality falls back to the place fields checked
 * below.
 */
package com.ixdalio.meteocommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeteoAddressTest {

	private static final String PARIS = "{\"geonameid\":\"2988507\",\"city\":\"Paris\",\"region\":\"Île-de-France\",\"country\":\"FR\","
			+ "\"latitude\":48.85341,\"longitude\":2.3488,\"utcOffset\":1.0}";

	@Test
	public void sameGeonameidIsTheSamePlace() throws Exception {
		MeteoAddress paris = MeteoAddress.fromJSONObject(new JSONObject(PARIS));
		assertEquals("Île-de-France", paris.getAdministrativeAddress());
		assertEquals(48.85341f, paris.getLatitude(), 0f);

		MeteoAddress renamed = new MeteoAddress("2988507", "Paris 01", null, "FR", 48.86f, 2.34f, null);
		MeteoAddress otherId = new MeteoAddress("2988506", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
		// The same geonameid with a different name, region, coordinates and offset is still equal,
		// with equal hash codes.
		assertEquals(paris, renamed);
		assertEquals(paris.hashCode(), renamed.hashCode());
		assertNotEquals(paris, otherId);
		assertEquals(paris, MeteoAddress.fromJSONObject(paris.getJson()));

		MeteoAddress noId = new MeteoAddress(null, "Paris", null, "FR", 48.85341f, 2.3488f, null);
		// An address with an id is not equal to one without, even at the same coordinates.
		assertNotEquals(paris, noId);
		// Without ids, region and UTC offset are ignored, but a latitude change of about 0.05
		// breaks equality.
		assertEquals(noId, new MeteoAddress(null, "Paris", "x", "FR", 48.85341f, 2.3488f, 2f));
		assertNotEquals(noId, new MeteoAddress(null, "Paris", null, "FR", 48.9f, 2.3488f, null));

		List<MeteoAddress> list = new ArrayList<>(Arrays.asList(otherId, renamed));
		// remove relies on equals, so Paris removes the renamed entry and leaves the one with the
		// other id.
		list.remove(paris);
		assertEquals(Arrays.asList(otherId), list);
	}
}
