package com.ixdalio.meteocommon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MenuItemsTest {

	private static final MeteoAddress PARIS = new MeteoAddress("2988507", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
	private static final MeteoAddress BERN = new MeteoAddress("2661552", "Bern", "Bern", "CH", 46.94809f, 7.44744f, 1f);

	private MenuTestActivity activity;
	private RightMenuAdapter adapter;
	private ListView list;

	@Before
	public void setUp() {
		Config.COUNTRY_ISO2 = "FR";
		activity = Robolectric.buildActivity(MenuTestActivity.class).setup().get();
		AddressDao addressDao = new AddressDao(activity);
		addressDao.saveAddressInFirstPosition(BERN);
		addressDao.saveAddressInFirstPosition(PARIS);
		adapter = new RightMenuAdapter(activity, addressDao.getAddresses(), null);
		activity.setRightSideMenu(adapter);
		list = activity.getRightMenuListView();
	}

	private int position(Class<?> type, int nth) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i)) && nth-- == 0) {
				return i;
			}
		}
		return -1;
	}

	private View click(int position) {
		View row = adapter.getView(position, null, list);
		((MenuListItem) adapter.getItem(position)).onItemClick(list, row, position, position);
		return row;
	}

	@Test
	public void favouritesLoadTheCityOrAreDeletedInEditMode() {
		click(position(FavoriteItem.class, 1));
		assertEquals(BERN, activity.changedAddress);

		// the favourites header switches the rows to edit mode: a click no longer loads, the
		// delete button removes the city from the menu and from the saved favourites
		activity.changedAddress = null;
		click(position(FavoriteItem.class, 0) - 1);
		View row = click(position(FavoriteItem.class, 1));
		assertNull(activity.changedAddress);
		row.findViewById(R.id.delete).performClick();
		assertEquals(-1, position(FavoriteItem.class, 1));
		assertEquals(Arrays.asList(PARIS), new AddressDao(activity).getAddresses());
	}

	@Test
	public void searchGoesWorldwideFromTheMoreResultsRow() {
		View row = adapter.getView(0, null, list);
		((EditText) row.findViewById(R.id.search_text)).setText(" Bern ");
		row.findViewById(R.id.search_button).performClick();
		assertEquals("Bern", activity.searchText);

		activity.search = new SearchInterface.Search();
		activity.search.country = "FR";
		adapter.onAddressesFound(Arrays.asList(BERN), false);
		click(position(MoreResultsItem.class, 0));
		assertNull(activity.search.country);
		assertEquals(2, activity.searchClicks);
	}

	@Test
	public void languageIsSavedBeforeTheActivityIsTold() {
		Language german = Language.getFromLocale("de");
		new LanguageItem(activity, german).onItemClick(list, null, 0, 0);
		assertEquals(german.getLocale(), activity.localeChanged);
		assertEquals("de", activity.languageWhenLocaleChanged);
	}

	@Test
	public void purchaseDialogStartsTheBillingFlow() {
		new PurchaseDialog(activity).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.purchase_subscription).performClick();
		assertEquals(Config.SKU_SUB_YEARLY_FREE_AD, activity.purchasedSku);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bugReportMailsTheCurrentCityAndLastSearch() {
		activity.currentCity = PARIS;
		new AddressDao(activity).setLastSearch("Bern");
		MenuUtil.bugReport(activity);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getData().toString().startsWith("mailto:"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("2988507") && body.contains("Bern"));
	}
}
