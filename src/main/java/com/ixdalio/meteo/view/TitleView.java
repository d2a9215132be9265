/*
 * Builds a title header: a vertical layout with a one-line scrolling text view on top and a dot
 * indicator below it, the two sharing space by equal weight. The text view gets a generated id
 * that callers read back to find and fill it. The dot indicator is kept in a field so its
 * highlighted dot can be moved later, through setActiveDot or by direct access.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.SelectionView;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.R;

public class TitleView extends LinearLayout {

	private static final boolean LOG = false;
	
	private int textViewId;
	private SelectionView selectionView;
	
	public TitleView(Context context, int activeScrollableForecast) {
		
		super(context);
		
		// A fresh id for each instance keeps two title views in one hierarchy from colliding when
		// one is looked up by id.
		this.textViewId = ViewUtil.generateViewId();
		
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
        setBackgroundColor(getResources().getColor(R.color.title_background));
        
        TextView textView = new TextView(context);
        textView.setId(textViewId);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.title_text));
        // The dimension is already in pixels, so the size is set in px units to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_text));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        // A marquee scrolls only while the text view is selected, and the repeat limit of
        // Integer.MAX_VALUE keeps it cycling.
        textView.setSelected(true);

        
        selectionView = new SelectionView(context);
		selectionView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.selection_view_max_width));
		// Ten dots are drawn, and the constructor argument chooses which one starts highlighted.
		selectionView.setDotCount(10);
		selectionView.setActiveDot(activeScrollableForecast);
		int selectionViewHeight = getResources().getDimensionPixelSize(R.dimen.selection_view_height);
		// Margins scale with the indicator height: for a height of 60 px this passes 120 and 10
		// (60 / 6).
		selectionView.setMargins(2 * selectionViewHeight, (int)(selectionViewHeight / 6f));
		
				 
	    LinearLayout.LayoutParams selectionViewLayoutParams = 
	    		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, selectionViewHeight, 1f);
	    selectionView.setLayoutParams(selectionViewLayoutParams);        
	
	        
        addView(textView);
        addView(selectionView);
	}

	public SelectionView getSelectionView() {
		return selectionView;
	}
	
	public int getTextViewId() {
		return textViewId;
	}
	
	public void setActiveDot(int activeDot) {
		selectionView.setActiveDot(activeDot);
	}
}
