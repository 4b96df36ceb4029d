package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The "media.inf" file at the root of each media folder of a segmented
 * installer: a properties file whose "mediaId" is the media number.
 */
public class MediaInf {

    private int mediaId;

    public MediaInf(int mediaId) {
        this.mediaId = mediaId;
    }

    public MediaInf(InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(in);
        String id = props.getProperty("mediaId");
        try {
            // A missing key gives null, and trim throws; a non-number throws
            // NumberFormatException. Both become an IOException. Spaces around the number are
            // allowed.
            mediaId = Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            throw new IOException("invalid media.inf: mediaId = " + id);
        }
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Writes this media.inf; the stream is flushed and left open.
     */
    public void write(OutputStream out) throws IOException {
        // ISO-8859-1 matches Properties.load(InputStream); for example, media 2 writes
        // "mediaId=2\n".
        out.write(("mediaId=" + mediaId + "\n").getBytes("ISO-8859-1"));
        out.flush();
    }
}
