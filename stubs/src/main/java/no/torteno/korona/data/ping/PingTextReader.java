// Stand-in for the processing engine's ping reading: reads pings from the stand-in's own plain text format.
package no.torteno.korona.data.ping;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.model.Category;
import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;

/**
 * One line per channel and frequency of a ping, values separated by blanks:
 * <pre>
 * TIME CHANNEL FREQUENCY SV... [bottom DEPTH] [region|detection SV LENGTH HEIGHT AREA [rejected]]
 *     [position LAT LON] [distance NMI] [noise DB] [category NAME FROM TO]...
 * </pre>
 * TIME is an ISO-8601 instant, FREQUENCY in Hz, SV in dB. Lines with the same time form one ping; a channel given at
 * several frequencies also gets broadband data, and its first line gives the channel's samples. The samples lie
 * 1 m apart from the surface. Position (degrees) and sailed distance (nautical miles) belong to the ping, the noise
 * level (dB) to the channel, and a category to the channel's samples from depth FROM down to TO (metres); categories
 * are indexed from 0 in the order they first appear. Pings are numbered from 0 in file order. Blank lines and lines
 * starting with # are skipped.
 */
public class PingTextReader {

    private PingTextReader() {
    }

    public static List<Ping> read(Path file) throws IOException {
        return read(Files.readAllLines(file));
    }

    /** Writes pings in this form (the engine's processed files): a line per channel, its samples from the surface. */
    public static void write(Path file, List<Ping> pings) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Ping ping : pings) {
            for (ChannelData data : ping.getRecords()) {
                StringBuilder line = new StringBuilder(ping.getTime() + " " + data.getChannel() + " "
                        + data.getFrequency());
                for (float sv : data.getDecibelValues()) {
                    line.append(String.format(java.util.Locale.ROOT, " %.2f", sv));
                }
                if (lines.isEmpty() || !lines.getLast().startsWith(ping.getTime() + " ")) {
                    GeoPoint position = ping.getPosition();
                    if (position != null) {
                        line.append(String.format(java.util.Locale.ROOT, " position %.6f %.6f",
                                position.getLatitude(), position.getLongitude()));
                    }
                }
                lines.add(line.toString());
            }
        }
        Files.write(file, lines);
    }

    /** Reads the lines of such a file. */
    public static List<Ping> read(List<String> lines) {
        Map<Instant, Ping> pings = new LinkedHashMap<>();
        Map<Instant, Map<Integer, List<ChannelData>>> frequencies = new LinkedHashMap<>();
        Map<String, Category> categories = new LinkedHashMap<>();
        for (String line : lines) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].isEmpty() || tokens[0].startsWith("#")) {
                continue;
            }
            Instant time = Instant.parse(tokens[0]);
            int channel = Integer.parseInt(tokens[1]);
            float frequency = Float.parseFloat(tokens[2]);
            Ping ping = pings.computeIfAbsent(time, Ping::new);
            int i = 3;
            List<Float> sv = new ArrayList<>();
            while (i < tokens.length && !Character.isLetter(tokens[i].charAt(0))) {
                sv.add(ChannelData.toLinear(Float.parseFloat(tokens[i++])));
            }
            ChannelData data = new ChannelData(channel, frequency, 0, 1, MathUtils.toFloatArray(sv));
            List<ChannelData> atChannel = frequencies.computeIfAbsent(time, t -> new LinkedHashMap<>())
                    .computeIfAbsent(channel, c -> new ArrayList<>());
            atChannel.add(data);
            if (atChannel.size() == 1) {
                ping.addChannel(data);
            }
            while (i < tokens.length) {
                switch (tokens[i]) {
                    case "bottom" -> {
                        ping.setBottomDepth(channel, Float.parseFloat(tokens[i + 1]));
                        i += 2;
                    }
                    case "region", "detection" -> {
                        boolean rejected = i + 5 < tokens.length && tokens[i + 5].equals("rejected");
                        ping.addItem(new Detection(time, ChannelData.toLinear(Float.parseFloat(tokens[i + 1])),
                                Float.parseFloat(tokens[i + 2]), Float.parseFloat(tokens[i + 3]),
                                Float.parseFloat(tokens[i + 4]), !rejected));
                        i += rejected ? 6 : 5;
                    }
                    case "position" -> {
                        ping.setPosition(new GeoPoint(Double.parseDouble(tokens[i + 2]), Double.parseDouble(tokens[i + 1])));
                        i += 3;
                    }
                    case "distance" -> {
                        ping.setDistance(Double.parseDouble(tokens[i + 1]));
                        i += 2;
                    }
                    case "noise" -> {
                        data.setNoiseLevel(Float.parseFloat(tokens[i + 1]));
                        i += 2;
                    }
                    case "category" -> {
                        Category category = categories.computeIfAbsent(tokens[i + 1], name -> new Category(categories.size(), name));
                        data.setCategory(category, Float.parseFloat(tokens[i + 2]), Float.parseFloat(tokens[i + 3]));
                        i += 4;
                    }
                    default -> throw new IllegalArgumentException("unknown item " + tokens[i]);
                }
            }
        }
        frequencies.forEach((time, channels) -> channels.forEach((channel, list) -> {
            if (list.size() > 1) {
                float[] hz = MathUtils.toFloatArray(list.stream().map(ChannelData::getFrequency).toList());
                pings.get(time).setBroadbandData(channel, new BroadbandData(hz, list.toArray(ChannelData[]::new)));
            }
        }));
        List<Ping> result = new ArrayList<>(pings.values());
        for (int number = 0; number < result.size(); number++) {
            result.get(number).setPingNumber(number);
        }
        return result;
    }
}
