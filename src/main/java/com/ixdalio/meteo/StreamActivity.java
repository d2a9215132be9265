/*
 * Main-screen variant whose class-load block sets France, French as default language and native ad
 * slot numbers.
 */
package com.ixdalio.meteo;

public class StreamActivity extends MainActivity {
    
    static {
        Config.COUNTRY_ISO2 = "FR";
        Config.DEFAULT_LANGUAGE = "fr_FR";
        
        ADPLACE_NATIVE_STREAM = 3;
        ADPLACE_NATIVE_SWIPE1 = 4;
        ADPLACE_NATIVE_SWIPE2 = 5;
    }

}
