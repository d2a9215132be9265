/*
 * Inflates R.layout.view_share_general into itself, wires up its auto-resizing text views and
 * paints a top-to-bottom gradient from colorPrimary to colorAccent behind them. The setters push
 * strings into the title, body and app-download views.
 */
package com.ixdalio.meteo.sharing;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdalio.android.widget.ViewTextAutoResize;
import com.ixdalio.meteo.R;

public class ViewShareGeneral extends RelativeLayout {

    ImageView imageViewSign;
    ImageView imageViewDecan;

    int signDrawableId;
    ViewTextAutoResize textViewTitle;
    ViewTextAutoResize textViewText;

    ViewTextAutoResize textViewAppDownload;
    ViewTextAutoResize textViewSignName;
    ViewTextAutoResize textViewDecanName;


    LayoutInflater mInflater;


    public ViewShareGeneral(Context context) {
        super(context);
        init();
    }

    private void init() {

        mInflater = LayoutInflater.from(getContext());


        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_share_general, this, true);


        textViewText = (ViewTextAutoResize) findViewById(R.id.share_text_text);
        textViewAppDownload = (ViewTextAutoResize) findViewById(R.id.share_app_name);
        textViewTitle = (ViewTextAutoResize) findViewById(R.id.share_text_title);

        Drawable dr = new ProviderBackgroundDrawable().getGradientDrawable(
                getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundApi16(dr);
        }
        else {
            setBackgroundDrawable(dr);
        }
        // The title is kept to one line, while the body text may wrap up to 10 lines.
        textViewTitle.setSingleLine(true);
        textViewText.setSingleLine(false);
        textViewText.setMaxLines(10);
    }

    @TargetApi(16)
    public void setBackgroundApi16(Drawable d){
        setBackground(d);
    }


    public void setText(String text) {
        textViewText.setText(text);
        // Sets 5 as the lower bound to which the auto-resizing view may shrink the body text.
        textViewText.setMinTextSize(5);
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setDate(String date){
        textViewText.setMinTextSize(5);
    }

    public void setAppDownload(String text){
        textViewAppDownload.setText(text);
    }

}
