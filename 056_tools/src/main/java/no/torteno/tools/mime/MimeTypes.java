/*
 * Guesses a media type from a file name through the JDK's shared file-name map, falling back to a
 * binary default.
 */
package no.torteno.tools.mime;

import java.net.URLConnection;

/**
 * Media types by file name, from the JDK's file-name map.
 */
public final class MimeTypes {

    private static final String DEFAULT = "application/octet-stream";

    private MimeTypes() {
    }

    /**
     * The media type for the file name's extension, or application/octet-stream when it is not known.
     */
    public static String forFileName(String fileName) {
        final String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        // getContentTypeFor gives null for an unknown extension.
        return type != null ? type : DEFAULT;
    }
}
