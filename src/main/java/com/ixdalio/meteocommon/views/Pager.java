package com.ixdalio.meteocommon.views;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.SelectionView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.NativeAdPage;

import java.util.HashSet;
import java.util.Set;

/**
 * Day pager: one position per forecast day, plus native ad pages at the ad positions. The content
 * page builds the day views and the ad page the ad views. A page counts as selected only once
 * scrolling has settled.
 */
public class Pager extends ViewPager {

	/** Pager positions of the native ad pages; days after an ad position move one step right. */
	public static final int NATIVE_AD_POSITION = 3;
	public static final int NATIVE_AD2_POSITION = 7;

	/**
	 * Ad positions of the pager configured last. getPositionForId is static, so it reads these;
	 * they are null for paying users, whose days are not shifted.
	 */
	private static Integer lastAdPosition1 = null;
	private static Integer lastAdPosition2 = null;

	private SelectionView selectionView;
	private Integer adPosition1 = null;
	private Integer adPosition2 = null;
	private Page contentPage = null;
	private Page adPage = null;
	private int dayCount = 0;
	private Page.OnPageReallySelectedListener onPageReallySelectedListener = null;

	private final SparseArray<View> views = new SparseArray<View>();
	private final Set<Integer> createdPositions = new HashSet<Integer>();
	private int scrollState = SCROLL_STATE_IDLE;
	private int selectedPosition = -1;

	private final Page.SectionListener sectionListener = new Page.SectionListener() {
		@Override
		public void onSectionOpened(int section) {
			setSection(section, true);
		}

		@Override
		public void onSectionClosed(int section) {
			setSection(section, false);
		}
	};

	public Pager(BaseActivity activity, SelectionView selectionView) {
		super(activity);
		this.selectionView = selectionView;
		setAdapter(new DayAdapter());
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					selectCurrentPage();
				}
			}
		});
	}

	/** null leaves out that ad page. The first position must be the smaller one. */
	public void setNativeAdPositions(Integer first, Integer second) {
		adPosition1 = lastAdPosition1 = first;
		adPosition2 = lastAdPosition2 = second;
		getAdapter().notifyDataSetChanged();
	}

	public void setAdPage(NativeAdPage adPage) {
		this.adPage = adPage;
		getAdapter().notifyDataSetChanged();
	}

	public void setContentPage(Page contentPage) {
		this.contentPage = contentPage;
		contentPage.sectionListener = sectionListener;
		getAdapter().notifyDataSetChanged();
	}

	public Page getContentPage() {
		return contentPage;
	}

	public void setCount(int dayCount) {
		this.dayCount = dayCount;
		getAdapter().notifyDataSetChanged();
	}

	public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
		this.onPageReallySelectedListener = listener;
	}

	/** The pager position of a day, with the ad positions of the pager configured last. */
	public static int getPositionForId(int dayIndex) {
		return getPositionForId(dayIndex, lastAdPosition1, lastAdPosition2);
	}

	private static int getPositionForId(int dayIndex, Integer adPosition1, Integer adPosition2) {
		int position = dayIndex;
		if (adPosition1 != null && position >= adPosition1) {
			position++;
		}
		if (adPosition2 != null && position >= adPosition2) {
			position++;
		}
		return position;
	}

	/** The day index shown at a position, or -1 at an ad position. */
	public int getIndexForPosition(int position) {
		if ((adPosition1 != null && position == adPosition1) || (adPosition2 != null && position == adPosition2)) {
			return -1;
		}
		int index = position;
		if (adPosition1 != null && position > adPosition1) {
			index--;
		}
		if (adPosition2 != null && position > adPosition2) {
			index--;
		}
		return index;
	}

	private Page getPage(int position) {
		return getIndexForPosition(position) == -1 ? adPage : contentPage;
	}

	/** Opens or closes a section in every live day view. */
	private void setSection(int section, boolean open) {
		for (int i = 0; i < views.size(); i++) {
			int index = getIndexForPosition(views.keyAt(i));
			if (index >= 0 && open) {
				contentPage.openSection(views.valueAt(i), views.keyAt(i), index, section);
			} else if (index >= 0) {
				contentPage.closeSection(views.valueAt(i), views.keyAt(i), index, section);
			}
		}
	}

	/** Runs refresh on every live day view, then setRefreshDone once. */
	public void refreshContentPages() {
		for (int i = 0; i < views.size(); i++) {
			int index = getIndexForPosition(views.keyAt(i));
			if (index >= 0) {
				contentPage.refresh(views.valueAt(i), views.keyAt(i), index);
			}
		}
		contentPage.setRefreshDone();
	}

	public void startAnimations(int position) {
		View view = views.get(position);
		if (view != null) {
			getPage(position).startAnimations(view, position, getIndexForPosition(position));
		}
	}

	public void stopAnimations(int position) {
		View view = views.get(position);
		if (view != null) {
			getPage(position).stopAnimations(view, position, getIndexForPosition(position));
		}
	}

	/** Destroys every page view; the pager is not used afterwards. */
	public void destroy() {
		onPageReallySelectedListener = null;
		setAdapter(null);
		contentPage = null;
		adPage = null;
	}

	/**
	 * Once the current position has a view and no scroll is running, the previous page is hidden
	 * and stopped, the current one shown and started, and the listener told.
	 */
	private void selectCurrentPage() {
		int position = getCurrentItem();
		View view = views.get(position);
		if (view == null || position == selectedPosition) {
			return;
		}
		View previousView = views.get(selectedPosition);
		if (previousView != null) {
			int previousIndex = getIndexForPosition(selectedPosition);
			getPage(selectedPosition).hidePage(previousView, selectedPosition, previousIndex);
			getPage(selectedPosition).stopAnimations(previousView, selectedPosition, previousIndex);
		}
		selectedPosition = position;
		int index = getIndexForPosition(position);
		getPage(position).showPage(view, position, index);
		getPage(position).startAnimations(view, position, index);
		if (index >= 0) {
			selectionView.setActiveDot(index);
		}
		if (onPageReallySelectedListener != null) {
			onPageReallySelectedListener.onPageReallySelected(position, position, index);
		}
	}

	private class DayAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dayCount == 0 ? 0 : getPositionForId(dayCount - 1, adPosition1, adPosition2) + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Page page = getPage(position);
			View view;
			if (page == null) {
				// no page yet: an empty view, replaced when the page is set
				view = new FrameLayout(container.getContext());
			} else {
				view = page.onCreateView(LayoutInflater.from(container.getContext()), container, position,
						getIndexForPosition(position), createdPositions.add(position));
				views.put(position, view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			if (views.get(position) == view) {
				views.remove(position);
				getPage(position).onDestroyView(view, position, getIndexForPosition(position));
				if (position == selectedPosition) {
					selectedPosition = -1;
				}
			}
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Every change of pages, count or ad positions rebuilds the views. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (scrollState == SCROLL_STATE_IDLE) {
				selectCurrentPage();
			}
		}
	}
}
