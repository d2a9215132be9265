/*
 * Checks how MenuListAdapter keeps row positions through add, insert and remove, using inert Item
 * rows built with a null context that are never drawn.
 */
package com.ixdalio.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuListAdapterTest {

	private static class Item extends MenuListItem {
		Item() {
			super(null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		protected int getViewType(int position) {
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	}

	@Test
	public void rowsKeepTheirOrderThroughAddInsertAndRemove() {
		// The empty braces make an anonymous subclass; no view is needed because no row is drawn.
		MenuListAdapter adapter = new MenuListAdapter(null, false) {
		};
		Item a = new Item(), b = new Item(), c = new Item(), d = new Item(), e = new Item();
		adapter.add(a);
		adapter.add(c);
		// Order so far: a, c; inserting b at 1 gives a, b, c, then d at 0 gives d, a, b, c, then e
		// at 4 gives d, a, b, c, e.
		adapter.add(1, b);
		adapter.insert(d, 0);
		adapter.insert(e, 4);
		assertEquals(5, adapter.getCount());
		assertSame(d, adapter.getItem(0));
		assertEquals(1, adapter.getPosition(a));
		assertEquals(2, adapter.getPosition(b));
		assertEquals(3, adapter.getPosition(c));
		assertEquals(4, adapter.getPosition(e));

		// Removing b gives d, a, c, e; removing index 0 gives a, c, e; removing index 2 leaves a,
		// c.
		adapter.remove(b);
		adapter.remove(0);
		adapter.remove(2, true);
		assertEquals(2, adapter.getCount());
		assertSame(a, adapter.getItem(0));
		assertSame(c, adapter.getItem(1));
		// A row no longer in the adapter has position -1.
		assertEquals(-1, adapter.getPosition(b));

		adapter.removeAll();
		assertEquals(0, adapter.getCount());
		assertEquals(-1, adapter.getPosition(a));
	}
}
