/*
 * Tabbed-screen variant setting France, French as default language and two native ad slots at
 * class load.
 */
package com.ixdalio.meteo;

public class TabletActivity extends TabbedActivity {

    static {
        Config.COUNTRY_ISO2 = "FR";
        Config.DEFAULT_LANGUAGE = "fr_FR";
        
        ADPLACE_NATIVE_SWIPE1 = 5;
        ADPLACE_NATIVE_SWIPE2 = 6;
    }

}
