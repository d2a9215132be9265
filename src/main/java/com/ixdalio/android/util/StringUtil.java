package com.ixdalio.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringUtil {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it. A read error ends the text early:
	 * what was read so far is returned (possibly ""), so callers parsing it see a parse error.
	 */
	public static String getString(InputStream inputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e("IDMOBILE", "StringUtil.getString: IOException, " + e, e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return new String(out.toByteArray(), Charset.forName("UTF-8"));
	}
}
