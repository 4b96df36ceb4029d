package com.installshield.wizard;

/**
 * One entry of an options (response) file template: a title, the text that
 * documents it and the option line itself, e.g. "-P feature.active=true".
 */
public class OptionsTemplateEntry {
    /**
     * Fields are set only in the constructor; an entry cannot change.
     */
    private String title;
    private String documentation;
    private String value;

    public OptionsTemplateEntry(String title, String documentation, String value) {
        this.title = title;
        this.documentation = documentation;
        this.value = value;
    }

    public String getDocumentation() {
        return documentation;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
