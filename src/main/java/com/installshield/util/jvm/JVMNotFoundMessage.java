package com.installshield.util.jvm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The text a launcher shows when it finds no JVM to start the application on.
 */
public class JVMNotFoundMessage {
    private String text;
    /**
     * Becomes the entry's name in the launcher's entry line; "" leaves that field empty.
     */
    private String name = "";

    public JVMNotFoundMessage(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InputStream getInputStream() throws IOException {
        // The text is encoded as UTF-8 on each call.
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }
}
