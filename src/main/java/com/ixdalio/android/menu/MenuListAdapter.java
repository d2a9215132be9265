package com.ixdalio.android.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.ixdalio.android.DoubleSlideHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of the rows of a side menu. Every change notifies the ListView. When the adapter is
 * animated, rows added with insert fade in the first time they are shown (removed rows always go
 * at once); otherwise insert is the same as add(position, item).
 */
public abstract class MenuListAdapter extends BaseAdapter {

	public static final int VIEW_TYPE_COUNT = 16;

	protected final List<MenuListItem> items = new ArrayList<MenuListItem>();

	private DoubleSlideHolder slideHolder;
	private boolean animated;
	private Set<MenuListItem> itemsToAnimate = new HashSet<MenuListItem>();

	public MenuListAdapter(DoubleSlideHolder slideHolder, boolean animated) {
		this.slideHolder = slideHolder;
		this.animated = animated;
	}

	/**
	 * The holder of the menu, to close it.
	 */
	public DoubleSlideHolder getSlideHolder() {
		return slideHolder;
	}

	public void add(MenuListItem item) {
		synchronized (items) {
			items.add(item);
		}
		notifyDataSetChanged();
	}

	public void add(int position, MenuListItem item) {
		synchronized (items) {
			items.add(position, item);
		}
		notifyDataSetChanged();
	}

	public void insert(MenuListItem item, int position) {
		if (animated) {
			itemsToAnimate.add(item);
		}
		add(position, item);
	}

	public void remove(MenuListItem item) {
		synchronized (items) {
			items.remove(item);
		}
		itemsToAnimate.remove(item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		MenuListItem item;
		synchronized (items) {
			item = items.remove(position);
		}
		itemsToAnimate.remove(item);
		notifyDataSetChanged();
	}

	public void remove(int position, boolean animate) {
		remove(position);
	}

	public void removeAll() {
		synchronized (items) {
			items.clear();
		}
		itemsToAnimate.clear();
		notifyDataSetChanged();
	}

	/**
	 * @return the row's position, -1 when it is not in the menu
	 */
	public int getPosition(MenuListItem item) {
		synchronized (items) {
			return items.indexOf(item);
		}
	}

	/**
	 * Called when the user paid to remove the ads; menus offering the purchase drop that row.
	 */
	public void removeADS() {
	}

	@Override
	public int getCount() {
		synchronized (items) {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (items) {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int type = ((MenuListItem) getItem(position)).getViewType(position);
		return type >= 0 && type < VIEW_TYPE_COUNT ? type : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuListItem item = (MenuListItem) getItem(position);
		View view = item.getView(position, convertView, parent);
		if (itemsToAnimate.remove(item)) {
			view.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_in));
		}
		return view;
	}
}
