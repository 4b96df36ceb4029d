package com.installshield.util;

/**
 * The user's answer to a UserInputRequest: the chosen option object and any typed-in text.
 */
public class UserInputResponse {
    /**
     * Both fields stay null until the answering side sets them; responseText holds typed-in
     * values.
     */
    private Object response = null;
    private String responseText = null;

    public UserInputResponse() {
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
