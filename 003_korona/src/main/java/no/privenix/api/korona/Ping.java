/*
 * Gives access to a ping's channels, either singly by index or as a collection.
 */
package no.privenix.api.korona;

import java.util.Collection;

@SuppressWarnings("unused")
public interface Ping {

    Channel getChannel(int index);
    Collection<Channel> getChannels();
}
