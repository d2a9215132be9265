/*
 * Builds ACTION_SEND intents that hand a JPEG file or plain text to one chosen app activity,
 * wrapping files in a FileProvider content URI with a read grant. The instance methods use the
 * Activity given to the constructor both as the context for URIs and toasts and as the launcher,
 * while the static shareWithActivities helper takes its Activity as an argument. Callers either
 * pass an ActivityInfo picked from a list (shareImage, shareText) or call a per-network method
 * whose target class is fixed. Those per-network methods turn a missing target into a short toast.
 */
package com.ixdalio.meteo.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerSharing {
	
	private static final boolean LOG = false;
	
	public static final String APP_PACKAGE_WHATSAPP = "com.whatsapp";
	public static final String APP_PACKAGE_HANGOUTS = "com.google.android.talk";
	public static final String APP_PACKAGE_MESSAGE = "com.android.mms";
	public static final String APP_PACKAGE_TWITTER = "com.twitter.android";
	public static final String APP_PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String APP_PACKAGE_TELEGRAM = "org.telegram.messenger";
	public static final String APP_PACKAGE_GMAIL = "com.google.android.gm";
	public static final String APP_PACKAGE_EMAIL = "com.android.email";

	/**
	 * Serves as the context for FileProvider URIs, toasts and string lookups, and as the Activity
	 * that starts every share.
	 */
	private Activity activity;

    /**
     * Request codes for startActivityForResult, widened from short to int when passed;
     * shareFacebook sends CODE_SHARE_FB.
     */
    public final static short CODE_SHARE_FB = 12474;
    public final static short CODE_SHARE_TWITTER = 21474;

    /**
     * Exact activity class names that shareWithActivities compares against
     * ResolveInfo.activityInfo.name; each list is filled once in the static block below.
     */
    public static final ArrayList<String> activitiesWhatsapp;
    public static final ArrayList<String> activitiesFacebook;
    public static final ArrayList<String> activitiesTwitter;
    public static final ArrayList<String> activitiesVK;

    static {
        activitiesWhatsapp = new ArrayList<>();
        activitiesWhatsapp.add("com.whatsapp.ContactPicker");

        activitiesFacebook = new ArrayList<>();
        activitiesFacebook.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        activitiesFacebook.add("com.facebook.messenger.intents.ShareIntentHandler");

        activitiesTwitter = new ArrayList<>();
        activitiesTwitter.add("com.twitter.android.composer.ComposerActivity");

        activitiesVK = new ArrayList<>();
        activitiesVK.add("com.vkontakte.android.SendActivity");
    }

	public ManagerSharing(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns true when the network's package is installed; otherwise it shows the matching
	 * not-installed toast and returns false. An enum value other than WHATSAPP, TWITTER or
	 * FACEBOOK falls through the switch and returns true without any check.
	 */
	public boolean socialNetworkAppInstalled(GeneratorImageShare.SocialNetwork network) {
		switch (network) {
			case WHATSAPP:
				if (AppUtil.isAppInstalled(activity, APP_PACKAGE_WHATSAPP)) {
					return true;
				}
				Toast.makeText(activity, activity.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
				return false;
			case TWITTER:
				if (AppUtil.isAppInstalled(activity, APP_PACKAGE_TWITTER)) {
					return true;
				}
				Toast.makeText(activity, activity.getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
				return false;
			case FACEBOOK:
				if (AppUtil.isAppInstalled(activity, APP_PACKAGE_FACEBOOK)) {
					return true;
				}
				Toast.makeText(activity, activity.getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT).show();
				return false;
		}
		return true;
	}
	
	public void shareImage(ActivityInfo activityInfo, String title, String text, File file) {
        // The ComponentName built from the app package and class name makes the intent explicit,
        // so Android opens exactly that activity and shows no chooser.
        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("image/jpeg");
        // The subject is added only when a title is given, but EXTRA_TEXT is always put, even when
        // text is null.
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // The authority is this app's package name plus ".fileprovider" and must match a provider
        // declared by the app; getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI without needing its own
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setComponent(name);
		// An ActivityNotFoundException from this call is not caught here, so it propagates to the
		// caller.
		activity.startActivity(intent);
		// After the launch, the hosting activity's result is set to RESULT_CANCELED, which is what
		// a caller that started it for a result will receive.
		activity.setResult(Activity.RESULT_CANCELED);
	}

	
	/**
	 * Uses the same explicit targeting as shareImage, but sends only plain text, with no stream
	 * and no URI grant.
	 */
	public void shareText(ActivityInfo activityInfo, String title, String text) {
        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (title != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,title);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setComponent(name);
        activity.startActivity((shareIntent));
        activity.setResult(Activity.RESULT_CANCELED);
	}
	
	public void shareWhatsapp(File file, String link) {
		try {
			Uri uri = FileProvider.getUriForFile(
					activity, activity.getPackageName() + ".fileprovider", file);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			// Targets a fixed picker class inside APP_PACKAGE_WHATSAPP, and the link travels as
			// EXTRA_TEXT beside the image. If that class cannot be resolved, the catch below turns
			// the failure into the not-installed toast.
			share.setClassName(APP_PACKAGE_WHATSAPP,  "com.whatsapp.ContactPicker");
			share.putExtra(Intent.EXTRA_TEXT, link);
			share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(share); 
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
	}

    public void shareTwitter(File file, String[] hashtags, String link) {
        try {
            Uri uri = FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".fileprovider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.setClassName(APP_PACKAGE_TWITTER,  "com.twitter.android.composer.ComposerActivity");
            // Each hashtag is trimmed and gets a leading # if it lacks one, then a space; the
            // localized "by" string and the link follow. For example, {"#Weather", "Meteo "} with
            // link L gives " #Weather #Meteo <by> L".
            StringBuilder hashtagsLine = new StringBuilder(" ");
            for (int i = 0; i < hashtags.length; i++) {
                String h = hashtags[i].trim();
                if (!h.startsWith("#")) {
                    h = "#" + h;
                }
                hashtagsLine.append(h).append(" ");
            }
            share.putExtra(Intent.EXTRA_TEXT, hashtagsLine.append(activity.getString(R.string.by)).append(" ").append(link).toString());
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

	public void shareFacebook(String link) {
        shareWithActivities(activity, activitiesFacebook, "Texte libre" + "\n" + "market://details?id=com.example.horoscope", CODE_SHARE_FB);
    }
	
	/**
	 * Queries every activity that accepts a text/plain ACTION_SEND and keeps only those whose
	 * class name is in activitiesClassNames, building one explicit intent for each. If nothing
	 * resolves or nothing matches, nothing is launched and the caller receives no signal.
	 */
	public static void shareWithActivities(Activity activity, ArrayList<String> activitiesClassNames, String text, int requestCode){
		final List<Intent> targetedShareIntents = new ArrayList<Intent>();
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND).setType("text/plain");
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> resInfoList = pm.queryIntentActivities(shareIntent, 0);
		if (!resInfoList.isEmpty()) {
			for (ResolveInfo resInfo : resInfoList) {
				if(activitiesClassNames.contains(resInfo.activityInfo.name)){
					Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
					targetedShareIntent.setClassName(resInfo.activityInfo.packageName,  resInfo.activityInfo.name);
					targetedShareIntents.add(targetedShareIntent);
				}
			}
			if(targetedShareIntents.size()>0){
				// remove(0) makes the first match the chooser's main target, so it is not listed a
				// second time among the extra intents. With two matches, one becomes the target
				// and one goes into EXTRA_INITIAL_INTENTS.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getString(R.string.option_share));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				// The outcome comes back to the activity's onActivityResult under the given
				// requestCode.
				activity.startActivityForResult(chooserIntent, requestCode);
			}
		}
	}

	public void shareFacebook(Bitmap img) {
	}
}
