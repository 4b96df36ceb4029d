/*
 * Holds one color string for each of 14 Swing component keys, plus a wizard background color, and
 * works out which keys differ from that background. The constructors and setters fill the fields,
 * and refreshOverridenColors rebuilds the colors table from them. getOverridenColors, isOverriden
 * and toString each refresh before reading, so they reflect the current fields. update moves the
 * baseline: fields still equal to the old background follow it to the new one, while fields
 * holding another color keep it.
 */
package com.installshield.wizard.swing;

import com.installshield.qjml.PropertyAccessible;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The BackgroundColorOverride is a bean that you can use to override the default
 * background color for Swing components when you have set the wizard background 
 * color. 
 */ 

public class BackgroundColorOverride  implements PropertyAccessible {

    /**
     * With the no-argument constructor every field and the baseline are empty, so no key counts as
     * overridden until a setter supplies a different value. Fields must stay non-null, because
     * refreshOverridenColors and update call equalsIgnoreCase on each of them.
     */
    private String panelBackground = "";
    private String optionPaneBackground = "";
    private String checkBoxBackground = "";
    private String radioButtonBackground = "";
    private String toolBarBackground = "";
    private String buttonBackground = "";
    private String comboBoxBackground = "";
    private String listBackground = "";
    private String textFieldBackground = "";
    private String passwordFieldBackground = "";
    private String textAreaBackground = "";
    private String textPaneBackground = "";
    private String editorPaneBackground = "";
    private String progressBarSelectionForeground = "";
    
    /**
     * Only refreshOverridenColors writes to this table, mapping a key such as "Button.background"
     * to its color. getOverridenColors hands out this same instance, so a caller holding it will
     * see it cleared and refilled on the next refresh.
     */
    private Hashtable colors = new Hashtable();
    
    /**
     * Baseline that every field is compared against, ignoring case, to decide whether that field
     * is an override.
     */
    private String wizardBackgroundColor = "";
    
    public BackgroundColorOverride() {
	}
		
	/**
	 * Sets all 14 fields to the baseline, so a new instance starts with no overrides. For example,
	 * new BackgroundColorOverride("c1") yields an empty colors table and toString returns "No
	 * overriden colors".
	 */
	public BackgroundColorOverride(String wizardBackgroundColor) 
	{
		this.wizardBackgroundColor = wizardBackgroundColor;
		panelBackground = wizardBackgroundColor;
	    optionPaneBackground = wizardBackgroundColor;
	    checkBoxBackground = wizardBackgroundColor;
	    radioButtonBackground = wizardBackgroundColor;
	    toolBarBackground = wizardBackgroundColor;
	    buttonBackground = wizardBackgroundColor;
	    comboBoxBackground = wizardBackgroundColor;
	    listBackground = wizardBackgroundColor;
	    textFieldBackground = wizardBackgroundColor;
	    passwordFieldBackground = wizardBackgroundColor;
	    textAreaBackground = wizardBackgroundColor;
	    textPaneBackground = wizardBackgroundColor;
	    editorPaneBackground = wizardBackgroundColor;
	    progressBarSelectionForeground = wizardBackgroundColor;
	}
	
	public String getButtonBackground() {
		return buttonBackground;
	}
	
	public String getCheckBoxBackground() {
		return checkBoxBackground;
	}

	public String getComboBoxBackground() {
		return comboBoxBackground;
	}

	public String getEditorPaneBackground() {
		return editorPaneBackground;
	}
	
	public String getListBackground() {
		return listBackground;
	}

    public String getOptionPaneBackground() {
		return optionPaneBackground;
	}

	/**
	 * Refreshes first so the returned table matches the current fields rather than an earlier
	 * state.
	 */
	public Hashtable getOverridenColors() {
		refreshOverridenColors();
		return colors;
	}	
	
	public String getPanelBackground() {
		return panelBackground;
	}
	
	public String getPasswordFieldBackground() {
		return passwordFieldBackground;
	}

	public String getProgressBarSelectionForeground() {
		return progressBarSelectionForeground;
	}

	public String getRadioButtonBackground() {
		return radioButtonBackground;
	}
	
	public String getTextAreaBackground() {
		return textAreaBackground;
	}
	
	public String getTextFieldBackground() {
		return textFieldBackground;
	}
	
	public String getTextPaneBackground() {
		return textPaneBackground;
	}
	
	public String getToolBarBackground() {
		return toolBarBackground;
	}
	
	public String getWizardBackgroundColor() {
		return wizardBackgroundColor;
	}
	
	/**
	 * Scans the keys one by one because Hashtable lookup is case-sensitive. For example,
	 * "button.BACKGROUND" returns true whenever "Button.background" is in the table.
	 */
	public boolean isOverriden(String key) {
		refreshOverridenColors();
		Enumeration keys = colors.keys();
		String element;
		while (keys.hasMoreElements()) {
			element = (String) keys.nextElement();	
			if (key.equalsIgnoreCase(element)) {
				return true;
			}
		}
		return false;
	}

	public void refreshOverridenColors() 
	{
		// Clearing first lets a field that is set back to the baseline drop out of the table. For
		// example, with baseline "c1" and button "c2", the table holds Button.background; after
		// setButtonBackground("C1") the case-insensitive test matches, so the key is no longer
		// added.
		colors.clear();
		if (!getPanelBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("Panel.background", getPanelBackground());
		}
		if (!getOptionPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("OptionPane.background", getOptionPaneBackground());
		}
		if (!getCheckBoxBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("CheckBox.background", getCheckBoxBackground());
		}	
		if (!getRadioButtonBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("RadioButton.background", getRadioButtonBackground());
		}
		if (!getToolBarBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("ToolBar.background", getToolBarBackground());
		}
		if (!getButtonBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("Button.background", getButtonBackground());
		}
		if (!getComboBoxBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("ComboBox.background", getComboBoxBackground());
		}	
		if (!getListBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("List.background", getListBackground());
		}
		if (!getTextFieldBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("TextField.background", getTextFieldBackground());
		}
		if (!getPasswordFieldBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("PasswordField.background", getPasswordFieldBackground());
		}
		if (!getTextAreaBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("TextArea.background", getTextAreaBackground());
		}
		if (!getTextPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("TextPane.background", getTextPaneBackground());
		}
		if (!getEditorPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("EditorPane.background", getEditorPaneBackground());
		}
		if (!getProgressBarSelectionForeground().equalsIgnoreCase(wizardBackgroundColor)) {
			colors.put("ProgressBar.selectionForeground", getProgressBarSelectionForeground());
		}																				
	}
		
	public void setButtonBackground(String buttonBackground) 
	{
		this.buttonBackground = buttonBackground;
	}
	
	public void setCheckBoxBackground(String checkBoxBackground) 
	{
		this.checkBoxBackground = checkBoxBackground;
	}
	
	public void setComboBoxBackground(String comboBoxBackground) 
	{
		this.comboBoxBackground = comboBoxBackground;
	}

	public void setEditorPaneBackground(String editorPaneBackground) 
	{
		this.editorPaneBackground = editorPaneBackground;
	}

	public void setListBackground(String listBackground) 
	{
		this.listBackground = listBackground;
	}

	public void setOptionPaneBackground(String optionPaneBackground) 
	{
		this.optionPaneBackground = optionPaneBackground;
	}

	public void setPanelBackground(String panelBackground) 
	{
		this.panelBackground = panelBackground;
	}

	public void setPasswordFieldBackground(String passwordFieldBackground) 
	{
		this.passwordFieldBackground = passwordFieldBackground;
	}

	public void setProgressBarSelectionForeground(String progressBarSelectionForeground) 
	{
		this.progressBarSelectionForeground = progressBarSelectionForeground;
	}

	public void setRadioButtonBackground(String radioButtonBackground) 
	{
		this.radioButtonBackground = radioButtonBackground;
	}

	public void setTextAreaBackground(String textAreaBackground) 
	{
		this.textAreaBackground = textAreaBackground;
	}

	public void setTextFieldBackground(String textFieldBackground) 
	{
		this.textFieldBackground = textFieldBackground;
	}

	public void setTextPaneBackground(String textPaneBackground) 
	{
		this.textPaneBackground = textPaneBackground;
	}

	public void setToolBarBackground(String toolBarBackground) 
	{
		this.toolBarBackground = toolBarBackground;
	}

	/**
	 * Changes only the baseline and leaves every field as it is, unlike update. With all fields at
	 * "c1", setWizardBackgroundColor("c2") makes all 14 keys count as overridden on the next
	 * refresh.
	 */
	public void setWizardBackgroundColor(String wizardBackgroundColor) 
	{
		this.wizardBackgroundColor = wizardBackgroundColor;
	}

	public String toString() 
	{
		// Counts the overrides after a refresh, so it stays correct even if no other method has
		// refreshed since the last setter call.
		refreshOverridenColors();
		return (colors.size() == 0 ) ? "No overriden colors" : colors.size() + " " + "overriden colors";
	}

	/**
	 * Each field is compared with the old baseline, and only fields that matched it are moved to
	 * the new color. For example, with baseline "c1", button "c2" and the other fields "c1",
	 * update("c3") sets 13 fields to "c3" and leaves button at "c2", so one override remains.
	 */
	public void update(String newWizardBackgroundColor)
	{
		if (getPanelBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setPanelBackground(newWizardBackgroundColor);
		}
		if (getOptionPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setOptionPaneBackground(newWizardBackgroundColor);
		}
		if (getCheckBoxBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setCheckBoxBackground(newWizardBackgroundColor);
		}	
		if (getRadioButtonBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setRadioButtonBackground(newWizardBackgroundColor);
		}
		if (getToolBarBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setToolBarBackground(newWizardBackgroundColor);
		}
		if (getButtonBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setButtonBackground(newWizardBackgroundColor);
		}
		if (getComboBoxBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setComboBoxBackground(newWizardBackgroundColor);
		}	
		if (getListBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setListBackground(newWizardBackgroundColor);
		}
		if (getTextFieldBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setTextFieldBackground(newWizardBackgroundColor);
		}
		if (getPasswordFieldBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setPasswordFieldBackground(newWizardBackgroundColor);
		}
		if (getTextAreaBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setTextAreaBackground(newWizardBackgroundColor);
		}
		if (getTextPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setTextPaneBackground(newWizardBackgroundColor);
		}
		if (getEditorPaneBackground().equalsIgnoreCase(wizardBackgroundColor)) {
			setEditorPaneBackground(newWizardBackgroundColor);
		}
		if (getProgressBarSelectionForeground().equalsIgnoreCase(wizardBackgroundColor)) {
			setProgressBarSelectionForeground(newWizardBackgroundColor);
		}																				
		
		// The baseline is assigned last because every comparison above needs the old value;
		// assigning it first would make fields equal to the old color look like overrides and
		// leave them unchanged.
		wizardBackgroundColor = newWizardBackgroundColor;
	}
	
}
