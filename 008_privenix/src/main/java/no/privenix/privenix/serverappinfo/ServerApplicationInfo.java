/*
 * Holds a server application's version and download URL as public, non-final fields that callers
 * assign directly.
 */
package no.privenix.privenix.serverappinfo;

public final class ServerApplicationInfo {
    public String version = "";
    public String downloadUrl = "";

    @Override
    public String toString() {
        // Single quotes around each value keep leading or trailing spaces visible.
        return "ServerApplicationInfo{" +
                "version='" + version + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
