// Stand-in for the processing engine's channel ping record: the per-channel part of a ping that can be copied.
package no.torteno.korona.data.ping.channel.base;

public interface PingRecord {
    PingRecord copyRecord();
}
