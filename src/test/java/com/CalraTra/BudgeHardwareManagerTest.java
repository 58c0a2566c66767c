/*
 * Checks that GetHardwareLocale returns Locale.getDefault() as a string until SetHardwareLocale
 * replaces it, so FRANCE then reads "fr_FR".
 */
package com.CalraTra;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class BudgeHardwareManagerTest {

    @Test
    public void reportsTheDefaultLocaleUntilReplaced() {
        assertEquals(Locale.getDefault().toString(), BudgeHardwareManager.GetHardwareLocale());

        BudgeHardwareManager.SetHardwareLocale(Locale.FRANCE);
        assertEquals("fr_FR", BudgeHardwareManager.GetHardwareLocale());
    }
}
