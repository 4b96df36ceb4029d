package com.installshield.boot.streamhandler;

import com.installshield.boot.CoreURLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of "ismpfile:" URLs: the path is a plain file path encoded by
 * <code>CoreURLUtils.encode</code>. A missing file throws
 * FileNotFoundException on connect.
 */
public class IsmpFileURLStreamHandler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) throws IOException {
        return new IsmpFileURLConnection(u);
    }

    protected void parseURL(URL u, String spec, int start, int limit) {
        // the whole rest of the spec is the encoded path; it has no host
        setURL(u, u.getProtocol(), "", -1, null, null, spec.substring(start, limit), null, u.getRef());
    }

    private static class IsmpFileURLConnection extends URLConnection {
        private InputStream in = null;

        IsmpFileURLConnection(URL u) {
            super(u);
        }

        /**
         * The stored path is decoded back to a plain file path. FileInputStream throws
         * FileNotFoundException for a missing file.
         */
        public void connect() throws IOException {
            if (!connected) {
                in = new FileInputStream(CoreURLUtils.decode(url.getFile()));
                // This is set only after the file opened, so a failed connect can be retried.
                connected = true;
            }
        }

        /**
         * Every call returns the same stream.
         */
        public InputStream getInputStream() throws IOException {
            connect();
            return in;
        }
    }
}
