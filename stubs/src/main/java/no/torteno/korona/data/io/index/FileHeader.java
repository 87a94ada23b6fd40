// Stand-in for the processing engine's index file header: the start time and names of the indexed data, with its
// channels.
package no.torteno.korona.data.io.index;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.model.survey.header.Frequency;
import no.torteno.korona.data.model.survey.header.SurveyInfo;

/**
 * Written as the header lines of an .idx file, one {@link HeaderItem} each.
 */
public class FileHeader {
    private final long time;
    private String survey = "";
    private String transect = "";
    private String sounder = "";
    private String version = "";
    private final List<ChannelInfo> channels = new ArrayList<>();

    /**
     * @param time the start time in epoch seconds
     */
    public FileHeader(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public void setTransect(String transect) {
        this.transect = transect;
    }

    public void setSounder(String sounder) {
        this.sounder = sounder;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public List<HeaderItem> getItems() {
        List<HeaderItem> items = new ArrayList<>(List.of(new HeaderItem("time", Long.toString(time)),
                new HeaderItem("survey", survey), new HeaderItem("transect", transect),
                new HeaderItem("sounder", sounder), new HeaderItem("version", version)));
        channels.forEach(channel -> items.add(new HeaderItem("channel", channel.getFrequency() + " " + channel.getName())));
        return items;
    }

    /** The header as the survey info of the data. */
    public SurveyInfo toSurveyInfo() {
        SurveyInfo info = new SurveyInfo(time);
        info.setSurveyName(survey);
        info.setTransectName(transect);
        info.setSounderName(sounder);
        info.setVersion(version);
        channels.forEach(channel -> {
            Frequency frequency = new Frequency();
            frequency.setFrequency(channel.getFrequency());
            frequency.setLabel(channel.getName());
            info.getFrequencies().add(frequency);
        });
        return info;
    }

    /** Sets the value of a header item read back. */
    void read(HeaderItem item) {
        switch (item.name()) {
            case "survey" -> survey = item.value();
            case "transect" -> transect = item.value();
            case "sounder" -> sounder = item.value();
            case "version" -> version = item.value();
            case "channel" -> {
                String[] parts = item.value().split(" ", 2);
                ChannelInfo channel = new ChannelInfo();
                channel.setFrequency(Float.parseFloat(parts[0]));
                channel.setName(parts.length > 1 ? parts[1] : "");
                channels.add(channel);
            }
            default -> {
            }
        }
    }
}
