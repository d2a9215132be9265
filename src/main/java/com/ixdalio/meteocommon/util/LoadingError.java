package com.ixdalio.meteocommon.util;

/**
 * Why a load failed, with the text to show; handed to TaskListener.onFailed and
 * OnForecastLoadedListener.onForecastFailedToLoad.
 */
public class LoadingError {

	public enum ErrorType {
		/** The answer was an HTML/XML page (a Wi-Fi login page) instead of JSON. */
		CAPTIVE_PORTAL,
		/** The server answered "success":false. */
		INTERNAL
	}

	private ErrorType type;
	private String message;

	public LoadingError(ErrorType type, String message) {
		this.type = type;
		this.message = message;
	}

	public ErrorType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "LoadingError [" + type + ", " + message + "]";
	}
}
