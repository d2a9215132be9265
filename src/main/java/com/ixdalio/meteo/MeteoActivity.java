/*
 * Launch screen that gates the main weather screen behind privacy consent. onCreate sets a
 * fullscreen window and the locale, then decides whether the user is paid. Unpaid users go through
 * ConsentHelper with two callbacks, while paid users go straight to the privacy check. Until
 * privacy is accepted, a privacy page is shown whose OK button leads through location and
 * device-identifier dialogs; each answer is saved in PrivacyDao before startMeteo. startMeteo
 * opens either the tablet or the stream activity, forwards the launch URI and finishes.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;

public class MeteoActivity extends Activity {

    /**
     * Every later step reads and writes the consent flags through this object, including both
     * runnables and all dialog buttons.
     */
    PrivacyDao privacyDao;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		privacyDao = new PrivacyDao(this);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// OR-ing adds fullscreen and keeps any window flags already set.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
        getWindow().setWindowAnimations(0);

        // The locale is set before any layout is inflated, so the privacy screen and dialogs load
        // their strings in the chosen language.
        AppUtil.setLocale(getApplicationContext(), MeteoUtil.getLanguage(getApplicationContext()));
		
		
		boolean isPaid = false;
		// Config.FORCE_PAID is a Boolean. When it is null, the stored purchase state from AdDao
		// decides. Any non-null value overrides it; for example, true skips ConsentHelper
		// entirely.
		if (Config.FORCE_PAID == null) {
			AdDao adDao = new AdDao(this);
			isPaid = adDao.getPaid();
		} else {
			isPaid = Config.FORCE_PAID;
		}
	
		if (!isPaid) {
            Runnable runnablePrivacyScreen = new Runnable() {
                @Override
                public void run() {
                    MeteoActivity.this.setupLayout();
                }
            };
            
            Runnable runnableMeteo = new Runnable() {
                @Override
                public void run() {
                    MeteoActivity.this.startMeteoIfPrivacyAccepted();
                }
            };
            
           
            // ConsentHelper gets one callback that shows the privacy page and one that runs the
            // privacy check. Which of them runs is decided inside ConsentHelper.
            ConsentHelper consentHelper = new ConsentHelper(this, runnablePrivacyScreen, runnableMeteo);
            consentHelper.checkConsent();

		} else {
		    // Paid users bypass ConsentHelper but still get the privacy page if they have not
		    // accepted it.
		    startMeteoIfPrivacyAccepted();
		}
	}
	
	/**
	 * Entry after consent; privacyDao is created in onCreate, before either consent branch can
	 * show the privacy screen.
	 */
	private void startMeteoIfPrivacyAccepted() {
		/* check the privacy state and show the privacy screen if not yet accepted */
        boolean privacyAccepted = privacyDao.getAcceptPrivacy();
        
        if (!privacyAccepted) {
            setupLayout();
            
        } else {
            // This is a tri-state Boolean, where null means no identifier choice has been stored
            // yet.
            Boolean useIdentifier = privacyDao.getUseIdentifiers();
            if (AdFactory.LOG) {
                Log.d("EXAMPLEDEV", "MeteoActivity.onCreate: useIdentifier=" + useIdentifier);
            }
            
            // When no identifier choice exists, both flags are seeded from opt-out. For example,
            // optOut=false stores useIdentifiers=true and useLocation=true, and any earlier
            // location value is overwritten.
            if (useIdentifier == null) {
                boolean optOut = privacyDao.getOptOut();
                if (AdFactory.LOG) {
                    Log.d("EXAMPLEDEV", "MeteoActivity.onCreate: optOut=" + optOut);
                }
                
                privacyDao.setUseIdentifiers(!optOut);
                privacyDao.setUseLocation(!optOut);
            }
        
            startMeteo();
        }
    }
    
    /**
     * Builds the privacy page. Phones are locked to portrait, while the R.bool.isTablet resource
     * leaves tablets free to rotate.
     */
    private void setupLayout() {
        if (AdFactory.LOG) {
            Log.d("EXAMPLEDEV", "SplashscreenActivity.showPrivacyScreen: SDK_INT=" + Build.VERSION.SDK_INT);
        }
        
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.privacy);

        View privacy = findViewById(R.id.privacy_root);

        // If the asset can't be opened, the IOException is swallowed, the icon stays blank and the
        // page still appears.
        try {
            InputStream ims = getAssets().open("icon_512.png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ImageView image = (ImageView) findViewById(R.id.privacy_icon);
            image.setImageBitmap(bitmap);
            ims.close();
        } catch (IOException ex) { }
        
        Button buttonOk = (Button) privacy.findViewById(R.id.privacy_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is saved before the dialogs run. If the user leaves during them, the
                // next launch takes the accepted branch of startMeteoIfPrivacyAccepted.
                privacyDao.saveAcceptPrivacy(true);
                
                Boolean useLocation = privacyDao.getUseLocation();
                Boolean useIdentifier = privacyDao.getUseIdentifiers();
                
                // Location is asked first when it is unset or false, and its dialog always goes on
                // to the device dialog. Location true with the identifier unset or false shows
                // only the device dialog. Only when both are already true does the weather screen
                // start at once.
                if (useLocation == null || !useLocation) {
                    showPrivacyLocationDialog();
                    
                } else if (useIdentifier == null || !useIdentifier) {
                    showPrivacyDeviceDialog();

                } else {
                    startMeteo();
                }
            }
         });

        final WebView text = (WebView) privacy.findViewById(R.id.privacy_text);
        // Color 0 is fully transparent, so the layout's background shows behind the HTML.
        text.setBackgroundColor(0);
        text.setWebViewClient(new WebViewClient() {
            // Every link in the privacy HTML is handled here. "app:privacy" opens PrivacyActivity,
            // "app:legal" opens the privacy_url resource, and any other URL goes to
            // AppUtil.getUrlIntent. Returning true stops the WebView from navigating itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                
                if (AdFactory.LOG) {
                    Log.d("EXAMPLEDEV", "SplashscreenActivity.shouldOverrideUrlLoading: url=" + url);
                }
                if (url.equals("app:privacy")) {
                    intent = new Intent(MeteoActivity.this, PrivacyActivity.class);
                    
                } else if (url.equals("app:legal")) {
                    intent = AppUtil.getUrlIntent(getString(R.string.privacy_url));
                    
                } else {
                    intent = AppUtil.getUrlIntent(url);
                }
                
                startActivity(intent);
                return true;

            }
        });
        
        // setDefaultFontSize takes CSS pixels, which track dp, so the pixel dimension is divided
        // by density. For example, 42 px at density 3.0 rounds to 14.
        float density = getResources().getDisplayMetrics().density;
        int size = getResources().getDimensionPixelSize(R.dimen.privacy_text);
        int fontSize = Math.round(size / density);
        
        if (AdFactory.LOG) {
            Log.d("EXAMPLEDEV", "SplashscreenActivity.showPrivacyScreen: density=" + density + " size=" + fontSize);
        }
        
        int orientation = getResources().getConfiguration().orientation;
        text.getSettings().setDefaultFontSize(fontSize);
        // The app name fills the privacy_html format string. The charset is set in the MIME type,
        // so the encoding argument is null.
        text.loadData(getString(R.string.privacy_html, getString(R.string.app_name)), "text/html; charset=UTF-8", null);
    }

	/**
	 * Either button stores the location choice and then always opens the device dialog.
	 */
	private void showPrivacyLocationDialog() {
        // The ContextThemeWrapper gives the dialog the device-default light theme whatever the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MeteoActivity.this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(R.string.privacy_location_title, appName));
        builder.setMessage(getString(R.string.privacy_location_text, appName));
        builder.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(false);
                showPrivacyDeviceDialog();
            }
        });
        builder.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseLocation(true);
                showPrivacyDeviceDialog();
            }
        });

        builder.show();        
    }
    
	/**
	 * Last consent step: either button stores the identifier choice, then calls startMeteo.
	 */
	private void showPrivacyDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MeteoActivity.this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        String appName = getString(R.string.app_name);
        builder.setTitle(getString(R.string.privacy_device_title, appName));
        builder.setMessage(getString(R.string.privacy_device_text, appName));
        builder.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(false);
                startMeteo();
            }
        });
        builder.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                privacyDao.setUseIdentifiers(true);
                startMeteo();
            }
        });

        builder.show();    
    }

    /**
     * The mode_country resource picks TabletActivity, otherwise StreamActivity. The launch URI is
     * passed on, and finish removes this screen so Back does not return to the consent flow.
     */
    private void startMeteo() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean modeCountry = getResources().getBoolean(R.bool.mode_country);
        Intent intent;
        if (modeCountry) {
            intent = new Intent(this, TabletActivity.class);
        } else {
            intent = new Intent(this, StreamActivity.class);
        }
        intent.setData(getIntent().getData());
        
        startActivity(intent);
        finish();
    }
}
