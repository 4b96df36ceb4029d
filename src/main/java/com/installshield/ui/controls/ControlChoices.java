package com.installshield.ui.controls;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.util.LocaleUtils;
import com.installshield.util.StringUtils;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.util.Locale;

/**
 * The choices of a control that offers some: the labels it shows and the
 * values its variable takes, with the value chosen when its variable holds
 * none of them. The console and Swing controls share it.
 */
public class ControlChoices {
    /**
     * labels[i] is shown for values[i]. items passes one array for both.
     */
    private String[] labels;
    private String[] values;
    private String defaultValue;

    /**
     * The arrays are kept as given. A null default value makes select return -1 for an unknown
     * value.
     */
    public ControlChoices(String[] labels, String[] values, String defaultValue) {
        this.labels = labels;
        this.values = values;
        this.defaultValue = defaultValue;
    }

    /**
     * The items of a control's property "Items", resolved, then split at its
     * commas; each is its own label and value.
     */
    public static ControlChoices items(ISControlDef def, WizardServices services) {
        String list = def.getProperty("Items");
        // No "Items" property gives no choices. Resolving happens before splitting, so commas in a
        // resolved value make more items.
        String[] items = list == null ? new String[0] : StringUtils.parseCommaDelimitedString(services.resolveString(list));
        return new ControlChoices(items, items, null);
    }

    /**
     * The wizard's locales (its available locales, else the one it runs in),
     * shown by their names in their own languages, e.g. "français (France)",
     * with their codes ("fr_FR") as values; the locale the wizard runs in is
     * chosen by default.
     */
    public static ControlChoices locales(Wizard wizard) {
        String list = wizard == null ? null : wizard.getAvailableLocales();
        // A null wizard or a null or blank list falls back to the default locale alone.
        String[] codes = list == null || list.trim().length() == 0
            ? new String[] {Locale.getDefault().toString()} : StringUtils.parseCommaDelimitedString(list);
        String[] labels = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // At most 3 parts, so underscores after the country stay in the variant. "fr_FR" gives
            // "fr", "FR", "".
            String[] parts = codes[i].split("_", 3);
            labels[i] = LocaleUtils.getLocaleDisplayName(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
        }
        // The default locale's code may be absent from codes. select then returns -1 for an
        // unmatched value.
        return new ControlChoices(labels, codes, Locale.getDefault().toString());
    }

    public String[] getLabels() {
        return labels;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * The index of the value, or -1.
     */
    public int indexOf(String value) {
        // A null value returns -1 without looking.
        for (int i = 0; value != null && i < values.length; i++) {
            if (values[i].equals(value))
                return i;
        }
        return -1;
    }

    /**
     * The index of the choice a variable's value selects: that value's, else
     * the default value's, else -1.
     */
    public int select(String value) {
        int i = indexOf(value);
        return i >= 0 ? i : indexOf(defaultValue);
    }
}
