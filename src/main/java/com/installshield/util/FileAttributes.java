package com.installshield.util;

import java.io.Serializable;

/**
 * A file's permission flags: 1, 2, 4 user read, write, execute; 8, 16, 32
 * group; 64, 128, 256 others; 512 hidden.
 */
public class FileAttributes implements Serializable {
    private int attributes = 0;

    public boolean getAttributeState(int flag) {
        // True only if every bit of flag is set, so a combined mask such as 1|2 asks for both.
        return (attributes & flag) == flag;
    }

    public void setAttributeState(int flag, boolean state) {
        if (state)
            attributes |= flag;
        else
            attributes &= ~flag;
    }
}
