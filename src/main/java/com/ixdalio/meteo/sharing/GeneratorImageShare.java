/*
 * Renders a 600×315 JPEG share card from a title and text and reports the result to registered
 * listeners. generateGeneralShare returns a random generation id at once, then posts to a
 * main-looper handler, which starts a worker thread. The worker builds a ViewShareGeneral, draws
 * it to a bitmap and writes it into the cache "images" directory. Success or failure is then
 * posted back to the main thread and sent to every listener with that id, so callers match the id
 * to their request. The two overload pairs differ only in whether the target is a SocialNetwork or
 * an ActivityInfo.
 */
package com.ixdalio.meteo.sharing;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GeneratorImageShare {

    /**
     * The directory and the file-name prefix together mark generated images. The constructor
     * deletes any file in that directory whose name contains the prefix.
     */
    private static final String IMAGE_DIRECTORY = "images";
    private static final String IMAGE_SHARE_FILE_PREFIX = "image_share_";
    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 315;

    Context context;
    ArrayList<GeneratorImageListener> generatorImageListeners;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    File directoryImagesShared;
    InterfaceErrorReport errorReport;

    /**
     * Creates the image directory if it is absent, then deletes share images left there from
     * before this instance, so one file per share does not pile up in the cache.
     */
    public GeneratorImageShare(Context context, InterfaceErrorReport errorReport){
        this.context = context;
        this.errorReport = errorReport;
        generatorImageListeners = new ArrayList<GeneratorImageListener>();

        directoryImagesShared = new File(this.context.getCacheDir(),IMAGE_DIRECTORY);
        if(!directoryImagesShared.exists()){
            try {
                directoryImagesShared.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                errorReport.reportException(e);
            }

        }

        // Matches names that contain the prefix anywhere, not only at the start.
        File[] files = directoryImagesShared.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                return pathname.getName().contains(IMAGE_SHARE_FILE_PREFIX);
            }
        });

        // listFiles returns null if the directory could not be created or read: nothing to delete.
        for(File file : files == null ? new File[0] : files){
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                errorReport.reportException(e);
            }
        }

    }

    /**
     * Null listeners are ignored. A listener added twice receives each callback twice.
     */
    public void addListener(GeneratorImageListener listener){
        if(listener != null)
            generatorImageListeners.add(listener);
    }

    public void removeListener(GeneratorImageListener listener){
        // Removes only the first occurrence of a listener that was added more than once.
        if(generatorImageListeners.contains(listener))
            generatorImageListeners.remove(listener);
    }

    //Network Images Sharing

    public String generateGeneralShare(final SocialNetwork socialNetwork, final MeteoAddress meteoAddress, final DayForecast dayForecast, final int dayIndex, final int hour, final String title, final String text){
        // Random decimal id, also used in the file name. It is returned before any image exists,
        // and the results arrive later through listeners tagged with it.
        final String generationID = Long.toString(Math.abs(new Random().nextLong()));

        // The worker thread starts only when the main thread's queue reaches this post. Rendering
        // and the file write then run on that new thread, off the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(){
                    @Override
                    public void run() {
                        final File file = new File(directoryImagesShared, IMAGE_SHARE_FILE_PREFIX+generationID+".jpg");
                        // The address, forecast, day index and hour arguments are not used in this
                        // rendering.
                        ViewShareGeneral viewShareGeneral = new ViewShareGeneral(context);

                        // Footer line built from two string resources joined by " : ".
                        String app = context.getResources().getString(R.string.download_for_free) + " : " + context.getResources().getString(R.string.app_name);

                        viewShareGeneral.setTitle(title);
                        viewShareGeneral.setText(text);
                        viewShareGeneral.setAppDownload(app);

                        drawViewOnCanvasAndSaveFile(viewShareGeneral, file, socialNetwork, generationID);
                    }
                }.start();
            }
        });

        return generationID;
    }

    /**
     * Same flow as the SocialNetwork overload, except the target activity is carried through to
     * the onImageGenerated(ActivityInfo, ...) callback. The address, forecast, day index and hour
     * arguments are unused here as well.
     */
    public String generateGeneralShare(final ActivityInfo activityInfo, final MeteoAddress meteoAddress, final DayForecast dayForecast, final int dayIndex, final int hour, final String title, final String text){
        final String generationID = Long.toString(Math.abs(new Random().nextLong()));

        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(){
                    @Override
                    public void run() {
                        final File file = new File(directoryImagesShared, IMAGE_SHARE_FILE_PREFIX+generationID+".jpg");
                        ViewShareGeneral viewShareGeneral = new ViewShareGeneral(context);

                        String app = context.getResources().getString(R.string.download_for_free) + " : " + context.getResources().getString(R.string.app_name);

                        viewShareGeneral.setTitle(title);
                        viewShareGeneral.setText(text);
                        viewShareGeneral.setAppDownload(app);

                        drawViewOnCanvasAndSaveFile(viewShareGeneral, file, activityInfo, generationID);
                    }
                }.start();
            }
        });

        return generationID;
    }

    /**
     * EXACTLY measure specs force the view to 600×315, and layout places it at the origin; a view
     * that is not attached has no size until it is measured. The bitmap takes that measured size.
     * This runs on the worker thread and hands its result back through the handler.
     */
    private void drawViewOnCanvasAndSaveFile(View viewToDraw, final File file, final SocialNetwork socialNetwork, final String generationID){
        viewToDraw.measure(View.MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, View.MeasureSpec.EXACTLY));
        viewToDraw.layout(0, 0, viewToDraw.getMeasuredWidth(), viewToDraw.getMeasuredHeight());

        // ARGB_8888 stores 4 bytes per pixel, so this bitmap takes 600 × 315 × 4 = 756,000 bytes.
        // Listeners receive this same object.
        final Bitmap bitmapDest = Bitmap.createBitmap(viewToDraw.getMeasuredWidth(), viewToDraw.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapDest);
        viewToDraw.draw(canvas);

        try {
            // JPEG quality 90. Only an IOException from opening or closing the file leads to
            // onGenerationFailed; a false return from compress still reports success.
            FileOutputStream out = new FileOutputStream(file);
            bitmapDest.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Listeners are iterated on the main thread, and each one gets the same Bitmap and
            // File objects.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(GeneratorImageListener listener : generatorImageListeners){
                        if(listener != null)
                            listener.onImageGenerated(socialNetwork, generationID, bitmapDest, file);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // After the exception is passed to the error report, every listener receives
            // onGenerationFailed with the id only; no file is passed.
            errorReport.reportException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(GeneratorImageListener listener : generatorImageListeners){
                        if(listener != null)
                            listener.onGenerationFailed(generationID);
                    }
                }
            });
        }
    }

    /**
     * Same as the SocialNetwork version, except successful listeners get the ActivityInfo overload
     * of onImageGenerated. Any change to rendering or JPEG settings has to be made in both
     * versions.
     */
    private void drawViewOnCanvasAndSaveFile(View viewToDraw, final File file, final ActivityInfo activityInfo, final String generationID){
        viewToDraw.measure(View.MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, View.MeasureSpec.EXACTLY));
        viewToDraw.layout(0, 0, viewToDraw.getMeasuredWidth(), viewToDraw.getMeasuredHeight());

        final Bitmap bitmapDest = Bitmap.createBitmap(viewToDraw.getMeasuredWidth(), viewToDraw.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapDest);
        viewToDraw.draw(canvas);

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapDest.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(GeneratorImageListener listener : generatorImageListeners){
                        if(listener != null)
                            listener.onImageGenerated(activityInfo, generationID, bitmapDest, file);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            errorReport.reportException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(GeneratorImageListener listener : generatorImageListeners){
                        if(listener != null)
                            listener.onGenerationFailed(generationID);
                    }
                }
            });
        }
    }

    /**
     * Share targets, each carrying a lowercase name string returned by getName.
     */
    public enum SocialNetwork{
        FACEBOOK("facebook"),
        WHATSAPP("whatsapp"),
        TWITTER("twitter");

        private String name;
        private SocialNetwork(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Maps an activity's package name to a network by exact match against three package ids.
         * Any other package gives null, and a null activityInfo or applicationInfo throws a
         * NullPointerException.
         */
        public static SocialNetwork fromActivityInfo(ActivityInfo activityInfo){
            SocialNetwork sn = null;

            if(activityInfo.applicationInfo.packageName.equals("com.facebook.katana")){
                sn = SocialNetwork.FACEBOOK;
            }else if(activityInfo.applicationInfo.packageName.equals("com.twitter.android")){
                sn = SocialNetwork.TWITTER;
            }else if(activityInfo.applicationInfo.packageName.equals("com.whatsapp")){
                sn = SocialNetwork.WHATSAPP;
            }

            return sn;
        }
    }
}
