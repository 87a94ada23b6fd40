// Stand-in for the processing engine's reading of its raw data files, in the stand-in's own text form: one datagram a
// line, "TIME TYPE key=value ..." (see DatagramLine), and channel data lines in PingTextReader's form; the lines with
// one time form one ping.
package no.torteno.korona.data.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.data.datagram.DatagramLine;
import no.torteno.korona.data.datagram.DatagramReaders;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.model.DataInfo;
import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.model.survey.header.Frequency;
import no.torteno.korona.data.model.survey.header.SurveyInfo;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

/**
 * The channels are the RAW1 channel numbers, channel 1 first. Pings are in time order. Blank lines and lines starting
 * with # are skipped.
 */
public class DatagramFile extends DataFile {
    private final Path path;
    private final Map<Instant, List<DatagramLine>> pings = new TreeMap<>();
    private final Map<Instant, Ping> channelPings = new TreeMap<>();

    public DatagramFile(Path path) {
        this.path = path;
        try {
            List<String> channelLines = new ArrayList<>();
            for (String line : Files.readAllLines(path)) {
                if (DatagramLine.isDatagram(line) && !line.trim().startsWith("#")) {
                    DatagramLine datagram = new DatagramLine(line);
                    pings.computeIfAbsent(datagram.getTime(), t -> new ArrayList<>()).add(datagram);
                } else {
                    channelLines.add(line);
                }
            }
            PingTextReader.read(channelLines).forEach(ping -> {
                channelPings.put(ping.getTime(), ping);
                pings.putIfAbsent(ping.getTime(), new ArrayList<>());
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public List<Path> getPaths() {
        return List.of(path);
    }

    @Override
    public List<Channel> getChannels() {
        Map<Integer, Float> frequencies = new TreeMap<>();
        pings.values().forEach(lines -> lines.stream().filter(line -> line.getType().equals("RAW1"))
                .map(RawDatagram::read).forEach(dg -> frequencies.putIfAbsent(dg.getChannelNumber(), dg.getFrequency())));
        return frequencies.entrySet().stream().map(e -> new Channel(String.valueOf(e.getKey()), e.getValue())).toList();
    }

    @Override
    public DataFileFactory getFactory() {
        List<DataMetadata> samples = samples();
        SurveyInfo info = new SurveyInfo(samples.size());
        info.setSurveyName(path.getFileName().toString());
        getChannels().forEach(channel -> {
            Frequency frequency = new Frequency();
            frequency.setFrequency(channel.getFrequency() / 1000);
            frequency.setLabel(channel.getId() + ": " + frequency.getFrequency() + " kHz");
            info.getFrequencies().add(frequency);
        });
        DataSummary summary = new DataSummary(info, samples.isEmpty() ? SummaryBuilder.build(null, null)
                : SummaryBuilder.build(samples.get(0), samples.get(samples.size() - 1)), getPaths());
        return new DataFileFactory(summary) {
            @Override
            public DataOptions createSource(DataDefaults defaults, CancelToken cancel) {
                return new DataSet(new DataInfo(info), samples);
            }
        };
    }

    private List<DataMetadata> samples() {
        List<DataMetadata> samples = new ArrayList<>();
        pings.keySet().forEach(time -> samples.add(new DataMetadata(time.toEpochMilli(), samples.size() + 1, 0, null)));
        return samples;
    }

    /** The pings of the file; its PCO0 datagrams are its records, announced in its registry. */
    private class DataSet extends DataOptions {
        private final DataInfo info;
        private final List<DataMetadata> samples;
        private final List<Pco0Datagram> records = new ArrayList<>();

        DataSet(DataInfo info, List<DataMetadata> samples) {
            this.info = info;
            this.samples = samples;
            pings.values().forEach(lines -> lines.stream().filter(line -> line.getType().equals("PCO0"))
                    .map(Pco0Datagram::read).forEach(records::add));
            records.forEach(getRegistry()::register);
        }

        @Override
        public List<DataMetadata> getSamples() {
            return samples;
        }

        @Override
        public DataInfo getMetadata() {
            return info;
        }

        @Override
        public List<Pco0Datagram> getRecords() {
            return records;
        }

        @Override
        public DataFile getFile() {
            return DatagramFile.this;
        }

        /** The ping's datagrams as its items (RAW1 as channel pings), with the file it was read from. */
        @Override
        public Ping loadPing(DataMetadata info, CancelToken cancel) {
            Instant time = Instant.ofEpochMilli(info.getTime());
            Ping ping = new Ping(time);
            ping.setPingNumber((int) info.getIndex());
            ping.setPosition(info.getPosition());
            pings.getOrDefault(time, List.of()).forEach(line -> ping.addItem(DatagramReaders.read(line, DatagramFile.this)));
            if (channelPings.containsKey(time)) {
                channelPings.get(time).getRecords().forEach(ping::addChannel);
            }
            ping.addItem(DatagramFile.this);
            return ping;
        }
    }
}
