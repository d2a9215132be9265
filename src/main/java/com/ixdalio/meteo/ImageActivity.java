/*
 * Shows one image file full screen. It reads a path from the "file" extra, decodes that file into
 * a bitmap and places it in an ExpandableImageView inside a match-parent RelativeLayout, which
 * becomes the content view.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdalio.android.util.ExpandableImageView;

public class ImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent has no extras, getExtras returns null and getString throws. If the file is
        // absent or can't be decoded, decodeFile yields null and the view stays empty.
        Bundle bundle = getIntent().getExtras();
        String file = bundle.getString("file");

        RelativeLayout main = new RelativeLayout(this);
        main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = new ExpandableImageView(this);
        main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setImageBitmap(BitmapFactory.decodeFile(file));

        main.addView(image);

        setContentView(main);
    }
}
