/*
 * Lists the activities that accept ACTION_SEND for JPEG or plain text and shares to the one the
 * user taps. onCreate reads the title, text, hour and day index from the launching intent. A tap
 * then either sends text at once or asks GeneratorImageShare to render a forecast image, with this
 * activity registered as the listener. onImageGenerated routes the resulting file through
 * ManagerSharing, and the stored sharing id lets onGenerationFailed react only to the latest
 * request.
 */
package com.ixdalio.meteo.sharing;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteo.ImageActivity;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ShareImageActivity extends ListActivity implements GeneratorImageListener {
    
    private static final boolean LOG = false;
    
    private AppAdapter adapter = null;

    private String  title = null;
    private String text = null;
    /**
     * Starts as the current hour of the day, taken when the activity object is created, and is
     * replaced by the "hour" extra when that extra is present.
     */
    private int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int dayIndex = 0;

    private ActivityInfo activityInfo = null;

    private String currentlyWaitingForSharingId = null;

    private final static String[] TWITTER_HASHTAGS = {"#Weather", "#Meteo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

        setContentView(R.layout.list_launcher);

        setTitle(R.string.send);
        
        PackageManager pm = getPackageManager();
        
        List<ResolveInfo> infos = AppUtil.queryIntentActivities(this, Intent.ACTION_SEND,
                new String[] { "image/jpeg", "text/plain" });
        
        adapter = new AppAdapter(this, pm, infos);
        setListAdapter(adapter);

        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            text = getIntent().getStringExtra("text");
            // The hour and day index arrive as string extras; a non-numeric value makes parseInt
            // throw NumberFormatException inside onCreate.
            String hourStr = getIntent().getStringExtra("hour");
            if (hourStr != null) {
                hour = Integer.parseInt(hourStr);
            }

            String dayIndexStr = getIntent().getStringExtra("dayIndex");
            if (dayIndexStr != null) {
                dayIndex = Integer.parseInt(dayIndexStr);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ResolveInfo info = adapter.getItem(position);
        // Kept in a field because shareFacebook and generateImage read the tapped target from it
        // rather than from a parameter.
        activityInfo = info.activityInfo;
        // Dispatches on the package name. APP_PACKAGE_FACEBOOK gets a text link,
        // APP_PACKAGE_MESSAGE gets the plain text through shareText, and every other package,
        // including the twitter and whatsapp ones, goes through image generation.
        if(info.activityInfo.applicationInfo.packageName.equals(ManagerSharing.APP_PACKAGE_FACEBOOK)){
            shareFacebook();
        }else  if(info.activityInfo.applicationInfo.packageName.equals(ManagerSharing.APP_PACKAGE_TWITTER)){
            generateImage();
        }else if(info.activityInfo.applicationInfo.packageName.equals(ManagerSharing.APP_PACKAGE_WHATSAPP)){
            generateImage();
        }else if(info.activityInfo.applicationInfo.packageName.equals(ManagerSharing.APP_PACKAGE_MESSAGE)){
            ManagerSharing m = new ManagerSharing(ShareImageActivity.this);
            m.shareText(info.activityInfo, null, text);
        }else{
            generateImage();
        }
        // finish is called right after dispatch on every branch.
        finish();
    }



    private void shareFacebook() {
        // Replaces the text field with a market details link built from this app's own package
        // name, then sends it explicitly to the tapped activity.
        text = "market://details?id=" + getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
        startActivity(shareIntent);
    }

    private void generateImage() {
        // event
        Analytics.getInstance(this).onEvent("shareimageactivity-shareimage-" + activityInfo.applicationInfo.packageName);

        MeteoAddress meteoAddress = new AddressDao(this).getCurrentCity();
        CumulationForecastDao dao = new CumulationForecastDao(this);
        // Uses the current city's best cumulated forecast and takes the day at dayIndex, which
        // defaults to 0 when no extra was given.
        DayForecast dayForecast = dao.getBestForecast(meteoAddress).getDayForecast(dayIndex);

        GeneratorImageShare generator = new GeneratorImageShare(this,
                new InterfaceErrorReport() {
                    @Override
                    public void reportException(Exception e) {
                        Log.e("METEO", "ShareActivity.shareImage.reportException", e);
                    }
                });

        generator.addListener(this);

        // The returned id is stored so that failure callbacks can be matched to this request.
        currentlyWaitingForSharingId = generator.generateGeneralShare(activityInfo, meteoAddress, dayForecast, dayIndex, hour, title, text);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows each ResolveInfo's label and icon loaded through the PackageManager. A recycled
     * convertView is rebound in place, and R.layout.row is inflated only when no view is passed
     * in.
     */
    private static class AppAdapter extends ArrayAdapter<ResolveInfo> {
        
        private PackageManager pm = null;
        private LayoutInflater inflater = null;

        AppAdapter(Context context, PackageManager pm, List<ResolveInfo> list) {
            super(context, R.layout.row, list);
            this.pm = pm;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newView(parent);
            }
            
            bindView(position, convertView);

            return (convertView);
        }

        private View newView(ViewGroup parent) {
            return inflater.inflate(R.layout.row, parent, false);
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.label);
            
            label.setText(getItem(position).loadLabel(pm));

            ImageView icon = (ImageView) row.findViewById(R.id.icon);

            icon.setImageDrawable(getItem(position).loadIcon(pm));
        }
    }


    @Override
    public void onImageGenerated(ActivityInfo activityInfo, final String sharingId, Bitmap bitmap, File file) {
        // A null SocialNetwork means a generic app, which receives the file through shareImage
        // together with the title and text. Any other value is passed on to the network-specific
        // overload.
        GeneratorImageShare.SocialNetwork socialNetwork = GeneratorImageShare.SocialNetwork.fromActivityInfo(activityInfo);

        if (socialNetwork == null) {
            ManagerSharing m = new ManagerSharing(ShareImageActivity.this);
            m.shareImage(activityInfo, title, text, file);
        } else {
            onImageGenerated(socialNetwork, sharingId, bitmap, file);
        }
    }


    @Override
    public void onImageGenerated(GeneratorImageShare.SocialNetwork socialNetwork, final String sharingId, Bitmap bitmap, File file) {
        // WHATSAPP and TWITTER both send the file with a fixed download link, and TWITTER also
        // adds TWITTER_HASHTAGS. An enum value without a case does nothing.
        switch (socialNetwork) {
            case WHATSAPP:
                ManagerSharing ms = new ManagerSharing(ShareImageActivity.this);
                ms.shareWhatsapp(file, "http://download.example/app");
                break;
            case FACEBOOK:
            {
                ManagerSharing ms1 = new ManagerSharing(ShareImageActivity.this);
                ms1.shareFacebook(bitmap);
                break;
            }
            case TWITTER:
                ManagerSharing ms2 = new ManagerSharing(ShareImageActivity.this);
                ms2.shareTwitter(file, TWITTER_HASHTAGS, "http://download.example/app");
                break;

        }

    }


    @Override
    public void onGenerationFailed(String sharingId) {
        // Ignore old results
        if (sharingId.equals(currentlyWaitingForSharingId)) {
            Toast.makeText(this, getResources().getString(R.string.failed_share_image_generation), Toast.LENGTH_SHORT).show();
        }

    }


    private void showGeneratedImage(File imageFile) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("sharingId", currentlyWaitingForSharingId);
        intent.putExtra("file", imageFile.getAbsolutePath());
        startActivity(intent);
    }

}
