/*
 * Declares a player view that shows a radar animation, a movie with a preview, an image or text,
 * and reports whether it is playing.
 */
package com.ixdalio.meteo.util;

import com.ixdalio.android.Playable;
import com.ixdalio.meteocommon.model.Radar;

public interface MeteoPlayable extends Playable {

    Object getObject();

    boolean isPlaying();

    void setRadar(final Radar radar, final Float utcOffset);

    void start();

    void setMovie(final String url, final String previewUrl);

    void setImage(final String url, final boolean whiteBackground, final boolean isLoading);

    void setText(String text);

    void setNoVideoText();

}
