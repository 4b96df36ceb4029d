package com.installshield.wizard;

import com.installshield.boot.CoreMetaInf;

/**
 * The "wizard.inf" of a wizard home: the resource id folder that holds the
 * wizard's definitions, their paths in it, where external resources lie,
 * and the digests of the definitions (hexadecimal), made with the key.
 */
public class WizardInf extends CoreMetaInf {
    private static final String RES_ID = "Res-Id";
    private static final String WIZARD = "Wizard";
    private static final String WIZARD_TREE = "Wizard-Tree";
    private static final String EXTERNAL_RESOURCE_LOCATION = "External-Resource-Location";
    private static final String WIZARD_DIGEST = "Wizard-Digest";
    private static final String WIZARD_TREE_DIGEST = "Wizard-Tree-Digest";
    private static final String SERVICES_DIGEST = "Services-Digest";
    private byte[] key;

    public WizardInf(byte[] key) {
        this.key = key;
    }

    /**
     * Returns where external resources lie below the external home; "" when
     * they lie in it.
     */
    public String getExternalResourceLocation() {
        String location = getValue(EXTERNAL_RESOURCE_LOCATION);
        return location != null ? location : "";
    }

    public String getResId() {
        return getValue(RES_ID);
    }

    /**
     * Null when the inf has no Services-Digest entry; the other digest getters behave alike.
     */
    public byte[] getServicesDigest() {
        return fromHex(getValue(SERVICES_DIGEST));
    }

    /**
     * Returns the path of the wizard definition in the resource id folder.
     */
    public String getWizard() {
        String value = getValue(WIZARD);
        // Defaults to "/wizard.xml" when the inf names none; the loader prefixes it with the
        // resource id.
        return value != null ? value : "/wizard.xml";
    }

    public byte[] getWizardDigest() {
        return fromHex(getValue(WIZARD_DIGEST));
    }

    /**
     * Returns the path of the wizard tree definition in the resource id
     * folder.
     */
    public String getWizardTree() {
        String value = getValue(WIZARD_TREE);
        return value != null ? value : "/wizardTree.xml";
    }

    public byte[] getWizardTreeDigest() {
        return fromHex(getValue(WIZARD_TREE_DIGEST));
    }

    public void setExternalResourceLocation(String location) {
        setValue(EXTERNAL_RESOURCE_LOCATION, location);
    }

    public void setResId(String resId) {
        setValue(RES_ID, resId);
    }

    public void setServicesDigest(byte[] digest) {
        setValue(SERVICES_DIGEST, toHex(digest));
    }

    public void setWizardDigest(byte[] digest) {
        setValue(WIZARD_DIGEST, toHex(digest));
    }

    public void setWizardTreeDigest(byte[] digest) {
        setValue(WIZARD_TREE_DIGEST, toHex(digest));
    }

    private static byte[] fromHex(String hex) {
        if (hex == null)
            return null;
        // Two hex digits per byte: "0aff" gives {10, -1}; a null value stays null, so an absent
        // digest reads as null.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String toHex(byte[] b) {
        if (b == null)
            return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // The mask after the shift drops the sign bits: -1 (0xff) gives 'f' here instead of a
            // negative digit.
            buf.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
            // Lowercase digits, two per byte: {10, -1} gives "0aff", which fromHex reads back
            // unchanged.
            buf.append(Character.forDigit(b[i] & 0xF, 16));
        }
        return buf.toString();
    }
}
