package com.ixdalio.meteocommon.util;

import android.media.MediaPlayer;
import android.util.Log;

public class LogUtil {

	/**
	 * Logs the player's what/extra codes and returns false, so the player goes on to call its
	 * OnCompletionListener as it does when no error listener is set.
	 */
	public static MediaPlayer.OnErrorListener getLoggingOnErrorListener() {
		return new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				String whatStr = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "MEDIA_ERROR_SERVER_DIED"
						: what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? "MEDIA_ERROR_UNKNOWN" : String.valueOf(what);
				String extraStr;
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO: extraStr = "MEDIA_ERROR_IO"; break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED: extraStr = "MEDIA_ERROR_MALFORMED"; break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: extraStr = "MEDIA_ERROR_UNSUPPORTED"; break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT: extraStr = "MEDIA_ERROR_TIMED_OUT"; break;
				case MediaPlayer.MEDIA_ERROR_SYSTEM: extraStr = "MEDIA_ERROR_SYSTEM"; break;
				default: extraStr = String.valueOf(extra);
				}
				Log.e("IDMOBILE", "MediaPlayer.onError: what=" + whatStr + " extra=" + extraStr);
				return false;
			}
		};
	}
}
