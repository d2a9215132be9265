package com.ixdalio.meteocommon.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The model behind a Pager: one Page builds the view of every pager position. index is the day
 * index of the position, or -1 for an ad page. Every hook but onCreateView does nothing by
 * default.
 */
public abstract class Page {

	public interface OnPageReallySelectedListener {
		/** Called once scrolling has settled; dayIndex is -1 on an ad page. */
		public void onPageReallySelected(int position, int pagerPosition, int dayIndex);
	}

	public interface SectionListener {
		public void onSectionOpened(int section);
		public void onSectionClosed(int section);
	}

	/** Set by the Pager; mirrors a section opened or closed in one view to every live view. */
	protected SectionListener sectionListener = null;

	public abstract View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime);

	public void onDestroyView(View view, int position, int index) {
	}

	public void showPage(View view, int position, int index) {
	}

	public void hidePage(View view, int position, int index) {
	}

	public void startAnimations(View view, int position, int index) {
	}

	public void stopAnimations(View view, int position, int index) {
	}

	/** Brings an existing view up to date with the page's data. */
	public void refresh(View view, int position, int index) {
	}

	/** Called once after refresh has run on every live view. */
	public void setRefreshDone() {
	}

	public void openSection(View view, int position, int index, int section) {
	}

	public void closeSection(View view, int position, int index, int section) {
	}
}
