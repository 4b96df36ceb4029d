/*
 * Holds per-component foreground colour strings for the wizard's Swing UI alongside one
 * wizard-wide foreground colour, and reports which components differ from that colour. The
 * no-argument constructor leaves every field empty, and the other copies the wizard colour into
 * all of them, so neither starts with anything overridden. Setters change single values.
 * refreshOverridenColors rebuilds the shared colors table from the fields that differ from the
 * wizard colour, and getOverridenColors, isOverriden and toString each rebuild it before reading.
 * update carries the fields that are not overridden over to a new wizard colour.
 */
package com.installshield.wizard.swing;

import com.installshield.qjml.PropertyAccessible;

import java.util.Enumeration;
import java.util.Hashtable;

public class ForegroundColorOverride implements PropertyAccessible {

    /**
     * Every colour field starts as an empty string rather than null because refreshOverridenColors
     * and update call equalsIgnoreCase on each getter's result; a setter given null makes those
     * methods throw NullPointerException.
     */
    private String text = "";
    private String windowText = "";
    private String panelForeground = "";
    private String optionPaneForeground = "";
    private String optionPaneMessageForeground = "";
    private String buttonForeground = "";
    private String radioButtonForeground = "";
    private String checkBoxForeground = "";
    private String comboBoxForeground = "";
    private String labelForeground = "";
    private String listForeground = "";
    private String textFieldForeground = "";
    private String passwordFieldForeground = "";
    private String textAreaForeground = "";
    private String textPaneForeground = "";
    private String editorPaneForeground = "";
    private String editorPaneInactiveForeground = "";
    private String toolBarForeground = "";
    private String progressBarSelectionBackground = "";
    /**
     * Rebuilt in place by refreshOverridenColors, mapping a key such as "Button.foreground" to a
     * colour that differs from the wizard colour. getOverridenColors returns this same instance,
     * so a caller holding it sees every later rebuild.
     */
    private Hashtable colors = new Hashtable();
    /**
     * Reference colour: a field counts as overridden only when its value differs from this one,
     * ignoring case. This value itself is never put into colors.
     */
    private String wizardForegroundColor = "";

    /**
     * Creates a new <code>ForegroundColorOverride</code>.
     */
    public ForegroundColorOverride() {
        // do nothing
    }

    /**
     * Used to specify an overriding wizard color.
     *
     * @param wizardForegroundColor
     */
    public ForegroundColorOverride(String wizardForegroundColor) {
        // Every per-component field starts equal to the wizard colour, so a fresh instance reports
        // zero overridden colours until a setter changes one of them.
        this.wizardForegroundColor = wizardForegroundColor;
        this.text = wizardForegroundColor;
        this.windowText = wizardForegroundColor;
        this.panelForeground = wizardForegroundColor;
        this.optionPaneForeground = wizardForegroundColor;
        this.optionPaneMessageForeground = wizardForegroundColor;
        this.buttonForeground = wizardForegroundColor;
        this.radioButtonForeground = wizardForegroundColor;
        this.checkBoxForeground = wizardForegroundColor;
        this.comboBoxForeground = wizardForegroundColor;
        this.labelForeground = wizardForegroundColor;
        this.listForeground = wizardForegroundColor;
        this.textFieldForeground = wizardForegroundColor;
        this.passwordFieldForeground = wizardForegroundColor;
        this.textAreaForeground = wizardForegroundColor;
        this.textPaneForeground = wizardForegroundColor;
        this.editorPaneForeground = wizardForegroundColor;
        this.editorPaneInactiveForeground = wizardForegroundColor;
        this.toolBarForeground = wizardForegroundColor;
        this.progressBarSelectionBackground = wizardForegroundColor;
    }

    public String getButtonForeground() {
        return buttonForeground;
    }

    public String getCheckBoxForeground() {
        return checkBoxForeground;
    }

    public String getComboBoxForeground() {
        return comboBoxForeground;
    }

    public String getEditorPaneForeground() {
        return editorPaneForeground;
    }

    public String getEditorPaneInactiveForeground() {
        return editorPaneInactiveForeground;
    }

    public String getLabelForeground() {
        return labelForeground;
    }

    public String getListForeground() {
        return listForeground;
    }

    public String getOptionPaneForeground() {
        return optionPaneForeground;
    }

    public String getOptionPaneMessageForeground() {
        return optionPaneMessageForeground;
    }

    /**
     * Returns the internal table itself after rebuilding it, not a copy; a later
     * refreshOverridenColors, isOverriden or toString call clears and refills the same object the
     * caller holds.
     */
    public Hashtable getOverridenColors() {
        refreshOverridenColors();
        return colors;
    }

    public String getPanelForeground() {
        return panelForeground;
    }

    public String getPasswordFieldForeground() {
        return passwordFieldForeground;
    }

    public String getProgressBarSelectionBackground() {
        return progressBarSelectionBackground;
    }

    public String getRadioButtonForeground() {
        return radioButtonForeground;
    }

    public String getText() {
        return text;
    }

    public String getTextAreaForeground() {
        return textAreaForeground;
    }

    public String getTextFieldForeground() {
        return textFieldForeground;
    }

    public String getTextPaneForeground() {
        return textPaneForeground;
    }

    public String getToolBarForeground() {
        return toolBarForeground;
    }

    public String getWindowText() {
        return windowText;
    }

    public String getWizardForegroundColor() {
        return wizardForegroundColor;
    }

    /**
     * Returns true if the specified color is overriden
     *
     * @param key
     * @return boolean
     */
    public boolean isOverriden(String key) {
        // Rebuilt first so that setter calls made since the last refresh are taken into account.
        refreshOverridenColors();

        // Keys are scanned one by one because Hashtable lookup is case-sensitive; this way
        // "button.FOREGROUND" matches the stored "Button.foreground". The argument must be a table
        // key, not a property name: "buttonForeground" never matches. A null key throws
        // NullPointerException once at least one colour is overridden.
        Enumeration keys = colors.keys();
        while (keys.hasMoreElements()) {
            if (key.equalsIgnoreCase((String) keys.nextElement()))
                return true;
        }

        return false;
    }

    public void refreshOverridenColors() {
        // Cleared first so that a field set back to the wizard colour drops out instead of
        // lingering from an earlier call.
        colors.clear();

        // The comparison ignores case, so with a wizard colour of "#FFFFFF" a field holding
        // "#ffffff" is not counted. Example: wizard colour "#000000" with only buttonForeground
        // set to "#FF0000" leaves one entry, Button.foreground mapped to "#FF0000".
        if (!getText().equalsIgnoreCase(wizardForegroundColor))
            colors.put("text", getText());

        // text and windowText use bare keys, while every other field below is keyed as
        // Component.property with the component name capitalised.
        if (!getWindowText().equalsIgnoreCase(wizardForegroundColor))
            colors.put("windowText", getWindowText());

        if (!getPanelForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("Panel.foreground", getPanelForeground());

        if (!getOptionPaneForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("OptionPane.foreground", getOptionPaneForeground());

        if (!getOptionPaneMessageForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("OptionPane.messageForeground", getOptionPaneMessageForeground());

        if (!getButtonForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("Button.foreground", getButtonForeground());

        if (!getRadioButtonForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("RadioButton.foreground", getRadioButtonForeground());

        if (!getCheckBoxForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("CheckBox.foreground", getCheckBoxForeground());

        if (!getComboBoxForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("ComboBox.foreground", getComboBoxForeground());

        if (!getLabelForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("Label.foreground", getLabelForeground());

        if (!getListForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("List.foreground", getListForeground());

        if (!getTextFieldForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("TextField.foreground", getTextFieldForeground());

        if (!getPasswordFieldForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("PasswordField.foreground", getPasswordFieldForeground());

        if (!getTextAreaForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("TextArea.foreground", getTextAreaForeground());

        if (!getTextPaneForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("TextPane.foreground", getTextPaneForeground());

        if (!getEditorPaneForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("EditorPane.foreground", getEditorPaneForeground());

        if (!getEditorPaneInactiveForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("EditorPane.inactiveForeground", getEditorPaneInactiveForeground());

        if (!getToolBarForeground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("ToolBar.foreground", getToolBarForeground());

        // The progress bar's selection background is handled with the foreground set and keyed
        // ProgressBar.selectionBackground.
        if (!getProgressBarSelectionBackground().equalsIgnoreCase(wizardForegroundColor))
            colors.put("ProgressBar.selectionBackground", getProgressBarSelectionBackground());
    }

    public void setButtonForeground(String buttonForeground) {
        this.buttonForeground = buttonForeground;
    }

    public void setCheckBoxForeground(String checkBoxForeground) {
        this.checkBoxForeground = checkBoxForeground;
    }

    public void setComboBoxForeground(String comboBoxForeground) {
        this.comboBoxForeground = comboBoxForeground;
    }

    public void setEditorPaneForeground(String editorPaneForeground) {
        this.editorPaneForeground = editorPaneForeground;
    }

    public void setEditorPaneInactiveForeground(String editorPaneInactiveForeground) {
        this.editorPaneInactiveForeground = editorPaneInactiveForeground;
    }

    public void setLabelForeground(String labelForeground) {
        this.labelForeground = labelForeground;
    }

    public void setListForeground(String listForeground) {
        this.listForeground = listForeground;
    }

    public void setOptionPaneForeground(String optionPaneForeground) {
        this.optionPaneForeground = optionPaneForeground;
    }

    public void setOptionPaneMessageForeground(String optionPaneMessageForeground) {
        this.optionPaneMessageForeground = optionPaneMessageForeground;
    }

    public void setPanelForeground(String panelForeground) {
        this.panelForeground = panelForeground;
    }

    public void setPasswordFieldForeground(String passwordFieldForeground) {
        this.passwordFieldForeground = passwordFieldForeground;
    }

    public void setProgressBarSelectionBackground(String progressBarSelectionBackground) {
        this.progressBarSelectionBackground = progressBarSelectionBackground;
    }

    public void setRadioButtonForeground(String radioButtonForeground) {
        this.radioButtonForeground = radioButtonForeground;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAreaForeground(String textAreaForeground) {
        this.textAreaForeground = textAreaForeground;
    }

    public void setTextFieldForeground(String textFieldForeground) {
        this.textFieldForeground = textFieldForeground;
    }

    public void setTextPaneForeground(String textPaneForeground) {
        this.textPaneForeground = textPaneForeground;
    }

    public void setToolBarForeground(String toolBarForeground) {
        this.toolBarForeground = toolBarForeground;
    }

    public void setWindowText(String windowText) {
        this.windowText = windowText;
    }

    /**
     * Only the reference changes; per-component fields keep their values, so the ones that matched
     * the old wizard colour now count as overridden. update is the method that moves them together
     * with the reference.
     */
    public void setWizardForegroundColor(String wizardForegroundColor) {
        this.wizardForegroundColor = wizardForegroundColor;
    }

    /**
     * Reports only a count, rebuilt on each call; with the single-override example above this
     * returns "1 overriden colors".
     */
    public String toString() {
        refreshOverridenColors();

        if (colors.size() == 0)
            return "No overriden colors";
        else
            return colors.size() + " " + "overriden colors";
    }

    /**
     * Updates any unoverriden colors to match the new wizard foreground color.
     *
     * @param wizardForegroundColor
     */
    public void update(String wizardForegroundColor) {
        // Each field is compared with the old wizard colour still held in the field, not with the
        // argument. Example: old colour "#000000", buttonForeground "#FF0000", update("#FFFFFF")
        // turns every field holding "#000000" (any case) into "#FFFFFF" and leaves the button red,
        // so it stays overridden.
        if (getText().equalsIgnoreCase(this.wizardForegroundColor))
            setText(wizardForegroundColor);

        if (getWindowText().equalsIgnoreCase(this.wizardForegroundColor))
            setWindowText(wizardForegroundColor);

        if (getPanelForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setPanelForeground(wizardForegroundColor);

        if (getOptionPaneForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setOptionPaneForeground(wizardForegroundColor);

        if (getOptionPaneMessageForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setOptionPaneMessageForeground(wizardForegroundColor);

        if (getButtonForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setButtonForeground(wizardForegroundColor);

        if (getRadioButtonForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setRadioButtonForeground(wizardForegroundColor);

        if (getCheckBoxForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setCheckBoxForeground(wizardForegroundColor);

        if (getComboBoxForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setComboBoxForeground(wizardForegroundColor);

        if (getLabelForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setLabelForeground(wizardForegroundColor);

        if (getListForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setListForeground(wizardForegroundColor);

        if (getTextFieldForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setTextFieldForeground(wizardForegroundColor);

        if (getPasswordFieldForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setPasswordFieldForeground(wizardForegroundColor);

        if (getTextAreaForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setTextAreaForeground(wizardForegroundColor);

        if (getTextPaneForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setTextPaneForeground(wizardForegroundColor);

        if (getEditorPaneForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setEditorPaneForeground(wizardForegroundColor);

        if (getEditorPaneInactiveForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setEditorPaneInactiveForeground(wizardForegroundColor);

        if (getToolBarForeground().equalsIgnoreCase(this.wizardForegroundColor))
            setToolBarForeground(wizardForegroundColor);

        if (getProgressBarSelectionBackground().equalsIgnoreCase(this.wizardForegroundColor))
            setProgressBarSelectionBackground(wizardForegroundColor);

        // Assigned only after all comparisons. Assigning first would compare every field against
        // the new colour, so fields still holding the old one would not match and none would be
        // moved.
        this.wizardForegroundColor = wizardForegroundColor;
    }
}
