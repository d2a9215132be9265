/*
 * A collapsible section with a header that holds a title and a toggle icon, above a content area
 * filled by setContentView. Clicking the header animates the content open or closed, swaps the
 * icon and stores the new state in the app's shared preferences under a key built from sectionId.
 * Only then is the listener notified. At construction, the stored state (open by default) is
 * applied without animation. The static expand and collapse methods animate a view's height over
 * 500 ms.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;

public class SectionView extends FrameLayout {
	
	private static final boolean LOG = false;
	
	/**
	 * Called only after a header click, with the state already toggled. open() and close() never
	 * call it.
	 */
	public interface OnExpandListener {
		public void onExpanded();
		public void onCollapsed();
	}
	
	private String title = null;
	private boolean opened = false;
	private OnExpandListener listener = null;
	/**
	 * Suffix of the preference key, so each section id keeps its own open or closed state.
	 */
	private int sectionId = -1;

	public SectionView(Context context, int sectionId) {
		super(context);
		this.sectionId = sectionId;
		init();
	}
	
    public void setOnExpandListener(OnExpandListener listener) {
    	this.listener = listener;
    }

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added, so the layout root becomes child 0,
		// which destroy relies on.
		ViewGroup viewGroup = (ViewGroup) li.inflate(R.layout.view_expandable_layout, SectionView.this, false);
		addView(viewGroup);
		
		View underlyingHeader = viewGroup.findViewById(R.id.header);
		underlyingHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleVisibility();
				
				// opened has already been flipped by toggleVisibility, so it holds the new state.
				if (listener != null) {
					if (opened) {
						listener.onExpanded();
					}
					else {
						listener.onCollapsed();
					}
				}
			}
		});
		
		// Title
		setTitle(title);
		
		// Applies the stored state at once, with no animation and no preference write.
		if (isSectionOpened(sectionId)) {
			open();
		} else {
			close();
		}
	}
	
    public void setContentView(View view) {
    	ViewGroup expandableLayout = (ViewGroup) SectionView.this.findViewById(R.id.expandable_layout);
    	// Any earlier content is removed, so the section holds one content view at a time.
    	expandableLayout.removeAllViews();
    	expandableLayout.addView(view);
    }
    

	public void setTitle(String title) {
		this.title = title;

		TextView titleView = (TextView) findViewById(R.id.section_title);
		titleView.setText(title);
	}
	
	/**
	 * Builds a white, centred message view; null text falls back to a string resource. The size
	 * comes from a dimension resource in pixels, and the unit is set to match.
	 */
	protected View getEmptyView(String text) {
		TextView txt = new TextView(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txt.setLayoutParams(llp);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txt.setText(text != null ? text : getResources().getString(R.string.meteoTxt0));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		return txt;
	} 
	
	public void setTitle(int titleRes) {
		setTitle(getContext().getString(titleRes));
	}
	
	/**	
     * Toggle the visibility of the widget.
     */
     private void toggleVisibility() {
    	View expandedView = SectionView.this.findViewById(R.id.expandable_layout);
		if (opened) {
			collapse(expandedView);
			((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_down);
		} else {
			expand(expandedView);
			((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_up);
		}
     
		// The state flips after the animation starts and is written to preferences, so a new
		// SectionView with the same id restores it.
		opened = !opened;
		setSectionOpened(sectionId, opened);
     }

	/**
	 * Shows the content at once, with no animation and no preference write; close is the same in
	 * reverse.
	 */
	public void open() {
		SectionView.this.findViewById(R.id.expandable_layout).setVisibility(VISIBLE);
		((ImageView) SectionView.this.findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_up);
		opened = true;
		requestLayout();
	}

	public void close() {
		SectionView.this.findViewById(R.id.expandable_layout).setVisibility(GONE);
		((ImageView) SectionView.this.findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_down);
		opened = false;
		requestLayout();
	}

	private boolean isSectionOpened(int sectionIdLocal) {
		SharedPreferences prefs = getContext()
				.getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true, so a section never toggled starts open.
		return prefs.getBoolean("pager_section_opened_" + sectionIdLocal, true);
	}	
	
	private void setSectionOpened(int sectionIdLocal, boolean isOpened) {
		SharedPreferences prefs = getContext()
				.getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pager_section_opened_" + sectionIdLocal, isOpened);
		// commit writes synchronously; its result is ignored.
		editor.commit();
	}
	
	/**
	 * Drops the listener and the header click handler, then removes all children.
	 */
	public void destroy() {
		listener = null;
		title = null;
		if (getChildCount() > 0) {
			View headerView = getChildAt(0).findViewById(R.id.header);
			headerView.setOnClickListener(null);
			removeAllViews();
		}
	}    
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "=[" + sectionId + "/" + title + "/" + opened + "]";
	}
	
	/******************************
	 * Animation
	 ******************************/
	public static void expand(final View v) {
	    // Measured at the parent's width, the view matching it, with no height limit.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    // The full height is taken before the view is shrunk.
	    final int targetHeight = v.getMeasuredHeight();

	    // Starts at 1 px, so the view is barely visible when made VISIBLE.
	    v.getLayoutParams().height = 1;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation() {

	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // Between frames the height grows in proportion, e.g. a target of 400 at 0.25
	            // gives 100. The last frame returns to WRAP_CONTENT, so later content changes
	            // resize the view.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? LayoutParams.WRAP_CONTENT
	                    : (int)(targetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            // Returning true tells the animation framework that the view's bounds change
	            // during the run.
	            return true;
	        }
	    };

	    a.setDuration(500);
	    v.startAnimation(a);
	}

	public static void collapse(final View v) {
	    // Starts from the last measured height.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation() {

	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // The last frame hides the view rather than setting a height; the next expand
	            // resets the height anyway.
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                // For an initial height of 400 at 0.75: 400 − 300 = 100.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(500);
	    v.startAnimation(a);
	}

}
