/*
 * Holds pings that can be fetched by index, within a begin and end index.
 */
package no.privenix.api.korona;

@SuppressWarnings("unused")
public interface PingBuffer {

    int getBeginIndex();
    int getEndIndex();

    Ping getPing(int index);
}
