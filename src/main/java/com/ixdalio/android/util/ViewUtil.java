/*
 * Static helpers for view trees and ids: an exact-class depth-first search, an indented hierarchy
 * logger, a lock-free id generator, a reflective field check and a display-height test.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
	/**Depth-first search for the first view whose class is exactly viewClass.
	 * @hide */
    public static View getFirstViewOfClass(View root, Class viewClass) {
    	Log.v("IDMOBILE", "ViewUtil.getFirstViewOfClass: root="+root+" viewClass="+viewClass);
    	// Compares classes exactly, so a subclass of viewClass does not match.
    	if (root.getClass() == viewClass) {
    		Log.w("IDMOBILE", "ViewUtil.getFirstViewOfClass: returns "+root);
    		return root;
    	} else {
    		ViewGroup viewGroup = null;
    		try {
    			// A leaf view fails the cast, which ends that branch with null.
    			viewGroup = (ViewGroup)root;
			} catch (ClassCastException e) {
				e.printStackTrace();
				return null;
			}
    		int childCount = viewGroup.getChildCount();
    		for (int i=0; i<childCount; i++) {
    			View view = getFirstViewOfClass(viewGroup.getChildAt(i), viewClass);
    			if (view != null) {
    				return view;
    			}
    		}
    	}
    	return null;
	}
    
    /**
     * State shared across the recursion: hierarchyLevel sets the indent, and childIndex is the
     * view's position in its parent.
     */
    private static int hierarchyLevel, childIndex;
    /**@hide*/
    public static void logViewHierarchy(View root) {
    	// The root prints at level 1 with two spaces of indent.
    	hierarchyLevel++;
    	String indent = "";
    	for (int i=0; i<hierarchyLevel; i++) {
    		indent += "  ";
    	}
    	Log.i("IDMOBILE", indent+childIndex+"="+root+" size="+root.getWidth()+"x"+root.getHeight()+" measured="+root.getMeasuredWidth()+"x"+root.getMeasuredHeight());
		try {
	    	ViewGroup viewGroup = (ViewGroup)root;
	    	int childCount = viewGroup.getChildCount();
	    	for (int i=0; i<childCount; i++) {
	    		childIndex = i;
	    		logViewHierarchy(viewGroup.getChildAt(i));
	    	}
		} catch (ClassCastException e) {
		}
		// Reset after the children so a later top-level call prints index 0 for its root.
		childIndex = 0;
    	hierarchyLevel--;
	}
    /**@hide*/
    public static int generateViewId() {
        // Retries when another thread changes the counter between get and compareAndSet, so each
        // caller gets a distinct value.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // After 0x00FFFFFF is returned, the counter restarts at 1.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    
    public static boolean idExists(Class rClass, String idName) {
    	try {
    		// getField finds only public fields, including inherited ones.
    		rClass.getField(idName);
    		return true;
    	} catch (NoSuchFieldException | SecurityException e) {
    		return false;
    	}
    }

	/** 
	 * @param context
	 * @return true if the display height is more than 900 pixels
	 */
	public static boolean isHighRes(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		// Compares raw pixels of the default display, not density-independent units.
		return metrics.heightPixels > 900;
	}
}
