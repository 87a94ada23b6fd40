// Stand-in for the processing engine's data item: what a data set holds at one ping (its datagrams and the
// components of its setup), with the ping's place in the set.
package no.torteno.korona.data.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;

public class DataItem {
    private final PingIndex position;
    private final List<Object> contents;

    public DataItem(PingIndex position, Ping ping) {
        this.position = position;
        contents = Stream.concat(ping.getItems().stream(),
                ping.getSetup() == null ? Stream.empty() : ping.getSetup().getComponents().stream()).toList();
    }

    public PingIndex getPosition() {
        return position;
    }

    /** The ping's offset in base units (epoch milliseconds). */
    public long getOffset() {
        return position.getTime();
    }

    /** The ping's number in its set. */
    public long getIndex() {
        return position.getPingNumber();
    }

    /** The first content of each of its classes and interfaces, by type. */
    public Map<Class<?>, Object> getAttributes() {
        Map<Class<?>, Object> attributes = new LinkedHashMap<>();
        for (Object content : contents) {
            for (Class<?> type = content.getClass(); type != null; type = type.getSuperclass()) {
                attributes.putIfAbsent(type, content);
                for (Class<?> face : type.getInterfaces()) {
                    attributes.putIfAbsent(face, content);
                }
            }
        }
        return attributes;
    }

    /** The contents of a type. */
    public <T> Stream<T> streamOf(Class<T> type) {
        return contents.stream().filter(type::isInstance).map(type::cast);
    }
}
