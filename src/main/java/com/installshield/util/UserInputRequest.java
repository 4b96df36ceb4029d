/*
 * Carries one request from the code that asks to the code that shows it: the constructors fill
 * title, prompt, type and, optionally, the options and the default, and each field has a getter
 * and a setter that store what they get without checks.
 */
package com.installshield.util;

/**
 * A question or message for the user: title, prompt, type (1 message, 2 yes/no question,
 * 5 to 9 typed-in values, 9 a media directory), the options to answer with, the default answer
 * and a preset text value.
 */
public class UserInputRequest {
    private String title = null;
    private String prompt = null;
    /**
     * Stays 0 under the no-argument constructor, a value outside the types listed above.
     */
    private int type = 0;
    private Object[] responseOptions = null;
    private Object defaultResponse = null;
    /**
     * Set only through setTextValue; no constructor takes it.
     */
    private String textValue = null;

    public UserInputRequest() {
    }

    public UserInputRequest(String title, String prompt, int type) {
        // Leaves the answer options and the default answer null.
        this(title, prompt, type, null, null);
    }

    public UserInputRequest(String title, String prompt, int type, Object[] responseOptions, Object defaultResponse) {
        this.title = title;
        this.prompt = prompt;
        this.type = type;
        this.responseOptions = responseOptions;
        this.defaultResponse = defaultResponse;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the array itself, so changing its elements changes the request.
     */
    public Object[] getResponseOptions() {
        return responseOptions;
    }

    public void setResponseOptions(Object[] responseOptions) {
        this.responseOptions = responseOptions;
    }

    public Object getDefaultResponse() {
        return defaultResponse;
    }

    public void setDefaultResponse(Object defaultResponse) {
        this.defaultResponse = defaultResponse;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }
}
