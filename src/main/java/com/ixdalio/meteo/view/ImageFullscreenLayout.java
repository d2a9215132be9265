/*
 * Builds a black full-screen container holding one ExpandableImageView, centred and filling the
 * parent, that shows the image file at the given path.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.ixdalio.android.util.ExpandableImageView;

public class ImageFullscreenLayout extends RelativeLayout {
	
	public ImageFullscreenLayout(Context context, String path) {
		super(context);
		
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(Color.BLACK);
		
		ExpandableImageView imageView = new ExpandableImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		addView(imageView);
		
		// Decoding runs synchronously in the constructor. When the file is missing or cannot be
		// decoded, decodeFile returns null and no image is shown.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
	}

}
