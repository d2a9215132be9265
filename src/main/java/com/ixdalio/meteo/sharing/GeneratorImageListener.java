/*
 * Callbacks from GeneratorImageShare, delivered on the main thread: a success form for each target
 * kind (social network or activity), plus a failure form carrying the generation id.
 */
package com.ixdalio.meteo.sharing;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import java.io.File;

public interface GeneratorImageListener {
        public void onImageGenerated(GeneratorImageShare.SocialNetwork socialNetwork, String idGeneration, Bitmap generatedImage, File file);
        public void onImageGenerated(ActivityInfo activityInfo, String idGeneration, Bitmap generatedImage, File file);
        public void onGenerationFailed(String idGeneration);

    }
