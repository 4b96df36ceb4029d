/*
 * Checks which locale Wizard.getDefaultLocale returns for each locale select option. The wizard's
 * default is de_DE, and TestUI answers any prompt with the last available locale.
 */
package com.installshield.wizard;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class WizardLocaleTest {
    /**
     * Read when the test instance is built, before the test changes the default; restore puts it
     * back afterwards.
     */
    private Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    private static Locale select(int option, String available) {
        Wizard wizard = new Wizard();
        wizard.setInterfaces(new WizardUI[] {new TestUI()});
        wizard.setInterfaceName("test");
        wizard.setAvailableLocales(available);
        wizard.setDefaultLocale("de_DE");
        wizard.setLocaleSelectOption(option);
        return Wizard.getDefaultLocale(wizard);
    }

    @Test
    public void eachSelectModeChoosesItsLocale() {
        Locale.setDefault(Locale.US);
        assertEquals(Locale.US, select(Wizard.DO_NOTHING, "fr,de"));
        assertEquals("a listed system language is kept", Locale.US, select(Wizard.SYSTEM_LOCALE_THEN_PROMPT, "fr,en"));
        // The system locale is US, and "fr,de" holds no en, so TestUI is asked and returns de, the
        // last entry.
        assertEquals("the user interface is asked otherwise", Locale.GERMAN, select(Wizard.SYSTEM_LOCALE_THEN_PROMPT, "fr,de"));
        // Neither entry matches US, so the wizard's default, de_DE, is used.
        assertEquals(Locale.GERMANY, select(Wizard.SYSTEM_LOCALE_THEN_DEFAULT, "fr_FR,en_GB"));
        assertEquals(Locale.US, select(Wizard.SYSTEM_LOCALE_THEN_DEFAULT, "en"));
        assertEquals(Locale.FRENCH, select(Wizard.PROMPT_FOR_LOCALE, "en,fr"));
        assertEquals(Locale.GERMANY, select(Wizard.DEFAULT_LOCALE, "en"));
    }
}
