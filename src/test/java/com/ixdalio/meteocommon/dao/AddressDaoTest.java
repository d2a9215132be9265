/*
 * Runs AddressDao against a fresh Robolectric app store. Saving an address puts it first without
 * duplicates and makes it current, and the current city survives a new DAO instance. Deleting
 * removes one entry, and the list is capped at MAX_ADDRESSES.
 */
package com.ixdalio.meteocommon.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressDaoTest {

	/**
	 * Addresses that differ only in id and name, so each new number gives a distinct entry.
	 */
	private static MeteoAddress city(int id) {
		return new MeteoAddress(String.valueOf(id), "City" + id, null, "FR", 45f, 5f, 1f);
	}

	@Test
	public void lastUsedCityComesFirstAndBecomesCurrent() {
		AddressDao dao = new AddressDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.getAddresses().isEmpty());
		assertNull(dao.getCurrentCity());

		MeteoAddress paris = DefaultAddresses.getDefaultAddress("FR"), bern = DefaultAddresses.getDefaultAddress("CH");
		dao.saveAddressInFirstPosition(paris);
		dao.saveAddressInFirstPosition(bern);
		// Saving Paris a second time moves it back ahead of Bern instead of adding a copy.
		dao.saveAddressInFirstPosition(paris);
		assertEquals(Arrays.asList(paris, bern), dao.getAddresses());
		assertEquals("Paris", dao.getCurrentCity().getCity());

		dao.saveCurrentCity(bern);
		assertEquals(bern, new AddressDao(RuntimeEnvironment.getApplication()).getCurrentCity());

		dao.deleteAddress(bern);
		assertEquals(Arrays.asList(paris), dao.getAddresses());

		// With Paris already stored, twelve more saves give thirteen entries, newest first (City11
		// ... City0, Paris). The trimmed list still starts with City11 and holds City2 at index 9.
		for (int i = 0; i < 12; i++) {
			dao.saveAddressInFirstPosition(city(i));
		}
		List<MeteoAddress> addresses = dao.getAddresses();
		assertEquals(AddressDao.MAX_ADDRESSES, addresses.size());
		assertEquals(city(11), addresses.get(0));
		assertEquals(city(2), addresses.get(9));
	}
}
