package com.ixdalio.android.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixdalio.android.DoubleSideMenuActivity;

/**
 * One row of a side menu. The row builds its own view and handles its own clicks: the menu's
 * ListView sends the clicks of a row to its item. getViewType tells rows with the same kind of
 * view apart for recycling; it must be between 0 and MenuListAdapter.VIEW_TYPE_COUNT - 1 (other
 * values make the row's view never recycled).
 */
public abstract class MenuListItem {

	private DoubleSideMenuActivity activity;

	public MenuListItem(DoubleSideMenuActivity activity) {
		this.activity = activity;
	}

	public DoubleSideMenuActivity getActivity() {
		return activity;
	}

	public LayoutInflater getLayoutInflater() {
		return activity.getLayoutInflater();
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	protected abstract int getViewType(int position);

	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * @return true when the long click was consumed
	 */
	public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
