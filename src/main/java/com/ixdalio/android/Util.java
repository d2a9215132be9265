package com.ixdalio.android;

import java.util.Locale;

public class Util {

	private static final String[] MOVIE_EXTENSIONS = { ".mp4", ".3gp", ".webm", ".mkv", ".mov", ".m4v" };

	/**
	 * True when the path or URL names a video file, judged by its extension; a query string is
	 * ignored, so "http://host/a.mp4?x=1" is a movie. Images and null are not.
	 */
	public static boolean isMovie(String path) {
		if (path == null) {
			return false;
		}
		int query = path.indexOf('?');
		String name = (query >= 0 ? path.substring(0, query) : path).toLowerCase(Locale.US);
		for (String extension : MOVIE_EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
