/*
 * Turns two colors, either theme attributes or plain ints, into a square-cornered GradientDrawable
 * that runs from top to bottom. The theme-based methods resolve each attribute through
 * resolveAttribute and rebuild the color from its red, green and blue bytes with alpha forced to
 * 255. The int overload uses the colors exactly as given, alpha included.
 */
package com.ixdalio.meteo.sharing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;

public class ProviderBackgroundDrawable {


    /**
     * Resolves the theme's colorPrimary and colorAccent into an opaque top-to-bottom gradient; an
     * attribute that is not resolved leaves its data at the default value. The second layer is null.
     */
    public LayerDrawable getDrawable(Context c){
        Drawable background;

        TypedValue value0 = new TypedValue();
        c.getTheme().resolveAttribute(android.R.attr.colorPrimary, value0, true);
        int primaryColor = value0.data;
        // The shifts pull out each byte: 0x80336699 gives r=0x33, g=0x66, b=0x99, and the result
        // is 0xFF336699, so a translucent theme color is drawn opaque.
        int primaryColor_ = Color.argb(255, (primaryColor >> 16) & 0xFF, (primaryColor >> 8) & 0xFF, primaryColor & 0xFF);

        TypedValue value1 = new TypedValue();
        c.getTheme().resolveAttribute(android.R.attr.colorAccent, value1, true);
        int accentColor = value1.data;
        int accentColor_ = Color.argb(255, (accentColor >> 16) & 0xFF, (accentColor >> 8) & 0xFF, accentColor & 0xFF);


        int sdk = Build.VERSION.SDK_INT;

        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{primaryColor_, accentColor_});
        ((GradientDrawable)background).setCornerRadius(0f);

        Drawable[] layers = {background, null};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        return layerDrawable;
    }


    /**
     * Builds the same gradient as getDrawable, but from any two attribute ids on the given theme,
     * and returns it without the LayerDrawable wrapper.
     */
    public Drawable getGradientDrawable(Resources.Theme theme, int idColor1, int idColor2){


        TypedValue value0 = new TypedValue();
        theme.resolveAttribute(idColor1, value0, true);
        int primaryColor = value0.data;
        int primaryColor_ = Color.argb(255, (primaryColor >> 16) & 0xFF, (primaryColor >> 8) & 0xFF, primaryColor & 0xFF);

        TypedValue value1 = new TypedValue();
        theme.resolveAttribute(idColor2, value1, true);
        int accentColor = value1.data;
        int accentColor_ = Color.argb(255, (accentColor >> 16) & 0xFF, (accentColor >> 8) & 0xFF, accentColor & 0xFF);

        Drawable background;

        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{primaryColor_, accentColor_});
        ((GradientDrawable)background).setCornerRadius(0f);
        return background;
    }


    /**
     * Unlike the theme-based versions, these colors keep their own alpha, so a translucent color
     * stays translucent in the gradient.
     */
    public Drawable getGradientDrawable(int color1, int color2){

        Drawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color1, color2});
        ((GradientDrawable)background).setCornerRadius(0f);
        return background;
    }
}
