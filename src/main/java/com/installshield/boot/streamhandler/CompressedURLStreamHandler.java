package com.installshield.boot.streamhandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.zip.GZIPInputStream;

/**
 * Handler of "compressed:&lt;inner url&gt;" URLs, e.g.
 * "compressed:archive:/x/setup.jar+/res/md5/&lt;hex&gt;": the stream is the
 * inner URL's stream inflated by java.util.zip.GZIPInputStream. The archive
 * writers store the md5 (type 1) resources in that form, written through
 * java.util.zip.GZIPOutputStream; a resource spanning media is the GZIP
 * data cut into segments, so the joined segments read back whole.
 */
public class CompressedURLStreamHandler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) throws IOException {
        return new CompressedURLConnection(u);
    }

    protected void parseURL(URL u, String spec, int start, int limit) {
        // the whole rest of the spec is the inner URL
        setURL(u, u.getProtocol(), "", -1, null, null, spec.substring(start, limit), null, u.getRef());
    }

    private static class CompressedURLConnection extends URLConnection {
        private InputStream in = null;

        CompressedURLConnection(URL u) {
            super(u);
        }

        public void connect() throws IOException {
            if (!connected) {
                // The file part is the whole inner URL, opened through its own handler;
                // "compressed:archive:..." reads an archive entry.
                InputStream inner = new URL(url.getFile()).openStream();
                // GZIPInputStream reads the GZIP header in its constructor. On a bad header the
                // inner stream is closed here, since nothing else holds it.
                try {
                    in = new GZIPInputStream(inner);
                } catch (IOException e) {
                    inner.close();
                    throw e;
                }
                // This is set only after the header was read, so a failed connect can be retried.
                connected = true;
            }
        }

        public InputStream getInputStream() throws IOException {
            connect();
            return in;
        }
    }
}
