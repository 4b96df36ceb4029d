package com.installshield.boot.streamhandler;

import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Gives the JVM the handlers of the engine's URL protocols "archive",
 * "ismpfile" and "compressed"; registered in
 * META-INF/services/java.net.spi.URLStreamHandlerProvider, so no start code
 * has to install them.
 */
public class CoreURLStreamHandlerProvider extends URLStreamHandlerProvider {

    /**
     * A new handler is made on every call. Other protocols get null, so the JVM falls back to its
     * other handlers.
     */
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("archive".equals(protocol))
            return new ArchiveURLStreamHandler();
        if ("ismpfile".equals(protocol))
            return new IsmpFileURLStreamHandler();
        if ("compressed".equals(protocol))
            return new CompressedURLStreamHandler();
        return null;
    }
}
