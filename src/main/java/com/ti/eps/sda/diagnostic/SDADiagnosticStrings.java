/*
 * Looks up diagnostic message text in a resource bundle that is loaded lazily, on first lookup,
 * for the current locale. Changing the locale affects lookups only from the next load, so call
 * reload() after setLocale once a message has been fetched.
 */
package com.ti.eps.sda.diagnostic;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class SDADiagnosticStrings {
	private static final String BUNDLE_NAME = "com.ti.eps.sda.diagnostic.res.diag-strings";
	/**
	 * Cached bundle; stays null until the first lookup or reload().
	 */
	private static ResourceBundle bundle = null;
	private static Locale locale = Locale.getDefault();
	
	private SDADiagnosticStrings() {}
	
	public static String getMessage(String key)
	{
		if ( bundle == null ) {
			loadProperties();
		}
		
		return bundle.getString(key);
	}
	
	public static String getMessage(String key, Object [] parms)
	{
		if ( bundle == null ) {
			loadProperties();
		}
				
		// Fills {0}, {1} placeholders from parms by index, e.g. "x {0}" with ["a"] gives "x a".
		return MessageFormat.format(bundle.getString(key), parms);	
	}
	
	public static void setLocale(Locale l) {
		if ( l != null ) {
			locale = l;
		} else {
			locale = Locale.getDefault();
		}
	}
	
	public static void setLocale(String language) {
		setLocale(language, null, null);
	}
	
	public static void setLocale(String language, String country) {
		setLocale(language, country, null);
	}
	
	/**
	 * A component counts only when every earlier one is non-null, so ("en", null, "V") yields
	 * Locale("en") and drops the variant.
	 */
	public static void setLocale(String language, String country, String variant) {
		if( language != null && country != null && variant != null) {
			locale = new Locale(language, country, variant);
		} else if (language != null && country != null) {
			locale = new Locale(language, country);
		} else if (language != null) {
			locale = new Locale(language);
		} else {
			locale = Locale.getDefault();
		}
	}
	
	public static void reload() {
		loadProperties();
	}
	
	private static void loadProperties() {
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}
}
