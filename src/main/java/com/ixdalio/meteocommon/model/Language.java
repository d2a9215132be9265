package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A language the app can be shown in: its locale ("fr_FR"), its name in itself and its flag.
 */
public class Language {

	private static final Language[] LANGUAGES = {
			new Language("en_US", "English", R.drawable.flag_en),
			new Language("fr_FR", "Français", R.drawable.flag_fr),
			new Language("de_DE", "Deutsch", R.drawable.flag_de),
			new Language("es_ES", "Español", R.drawable.flag_es),
			new Language("nl_NL", "Nederlands", R.drawable.flag_nl) };

	public static final int LANGUAGE_COUNT = LANGUAGES.length;

	private String locale;
	private String name;
	private int flagResourceId;

	private Language(String locale, String name, int flagResourceId) {
		this.locale = locale;
		this.name = name;
		this.flagResourceId = flagResourceId;
	}

	/** A new list on each call, so callers may reorder it. */
	public static List<Language> getLanguages() {
		return new ArrayList<>(Arrays.asList(LANGUAGES));
	}

	/** The language of a locale string ("fr", "fr_CH"), matched on its first two letters; null if none. */
	public static Language getFromLocale(String locale) {
		if (locale != null && locale.length() >= 2) {
			for (Language language : LANGUAGES) {
				if (language.locale.regionMatches(true, 0, locale, 0, 2)) {
					return language;
				}
			}
		}
		return null;
	}

	/** For example "fr_FR", the value to save with OptionDao.saveLocale. */
	public String getLocale() {
		return locale;
	}

	/** The language's name in itself ("Deutsch"), the same whatever the app's language. */
	public String getName() {
		return name;
	}

	public int getFlagResourceId() {
		return flagResourceId;
	}
}
