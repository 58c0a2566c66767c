package com.CalraTra;

import java.util.Locale;

public class BudgeHardwareManager {
    
    /**
     * The device's default locale, returned as a String by GetHardwareLocale
     */
    static Locale m_defaultLocale = Locale.getDefault();
    
    /**
     * Returns the Locale.toString() form, such as "en_US", of the load-time default until
     * replaced.
     */
    public static String GetHardwareLocale(){
        return m_defaultLocale.toString();
    }

    public static void SetHardwareLocale(Locale new_locale){
        m_defaultLocale = new_locale;
    }
    
}
