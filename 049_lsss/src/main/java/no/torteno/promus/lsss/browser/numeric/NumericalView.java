/*
 * Collects details of the selected ping for the engine's fan pair: the raw file's configuration,
 * the transducer behind the chosen channel with its beam angles, and the channel's recorded data.
 * The same lookups feed two outputs. One is a tab-separated text, cached in info and shown by
 * NumericalPanel. The other is a PojoData tree, built on request. registerBindings ties the
 * refresh to cursor and fan selection changes and runs it once straight away. refreshInfo rebuilds
 * the text before refreshView pushes it. The panel is made lazily and shows the cached text as
 * soon as it exists.
 */
package no.torteno.promus.lsss.browser.numeric;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.modules.pojodata.PojoData;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.FanSelection;
import no.torteno.tools.MathUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.Unit;
import no.torteno.tools.ui.EdtWrappers;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

/**
 * View module showing file, transducer and channel details for the selected ping and fan pair. The
 * same details are available as text and as PojoData.
 */
public final class NumericalView extends PanelModule implements PojoDataContainer
{
    /**
     * The supplier passes this module to the panel, whose constructor calls refreshView, so a
     * panel made after a refresh shows the current text at once.
     */
    private final LazyView<NumericalPanel> viewHolder = new LazyView<>(() -> new NumericalPanel(this));
    private final PromusEngine engine;
    /**
     * Cached text. It is empty when no ping is selected or the module is disabled.
     */
    private String info = "";
    /**
     * Cursor events, fan selection events and the first call in registerBindings all go through
     * this one runDeferred wrapper rather than calling refreshInfo directly.
     */
    private final Runnable refreshListener = EdtWrappers.runDeferred(this::refreshInfo)::listen;

    public NumericalView(PromusPlugin plugin, OverlayContext<?> context)
    {
        super(plugin, context);
        this.engine = plugin.getEngine();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels()
    {
        return viewHolder;
    }

    @Override
    protected void registerBindings(ListenerRegistry listeners)
    {
        // One listener serves both sources: a new ping and a new fan pair both need the whole text
        // rebuilt.
        listeners.register(refreshListener,
                engine.getCursor().getSelected(),
                engine.getFanSelection().getChanged());
        // Trigger an initial refresh
        refreshListener.run();
    }

    @Override
    protected void onDispose()
    {
        // Clears the cached text; the next install rebuilds the text.
        info = "";
    }

    private void refreshInfo()
    {
        // The text must be built before refreshView, which pushes it to the view.
        info = buildInfoText();
        // Pushes the text just built, together with the current ping's configuration for the
        // slider ranges.
        refreshView();
    }

    /**
     * Package-private for NumericalPanel, which takes the shared FanSelection from the engine.
     */
    PromusEngine getEngine()
    {
        return engine;
    }

    /**
     * The text the view shows.
     */
    public String getInfo()
    {
        // Returns the cached text without rebuilding it, so it reflects the last refresh that ran.
        return info;
    }

    /**
     * The selected ping, or null when none is selected.
     */
    @Nullable
    private Ping getPing()
    {
        // A null cursor value gives null without asking the calendar.
        final PingIndex index = engine.getCursor().getCurrentValue();
        return index == null ? null : engine.getDepthEngine().getCalendar().getPing(index);
    }

    /**
     * The sonar's configuration (its CON1) of a ping, or null when the ping has none.
     */
    @Nullable
    private static EchoConfiguration configurationOf(Ping ping)
    {
        // Null when the ping has no setup, or when its setup holds no EchoConfiguration component.
        return ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
    }

    /**
     * NumericalPanel's constructor also calls this, so a new view shows the cached text at once.
     * With no ping, extras are null and the slider maximums stay as they are.
     */
    void refreshView()
    {
        final Ping ping = getPing();
        // Null both when no ping is selected and when the ping is not PROMUS data; showInfo then
        // leaves the slider maximums alone.
        final EchoConfiguration pingConfigurationExtras = ping != null
                ? configurationOf(ping)
                : null;
        // The configuration is looked up now and captured by the lambda that accessLater runs on
        // the panel.
        viewHolder.accessLater(view -> view
                .showInfo(info, pingConfigurationExtras));
    }

    /**
     * Returns an empty string when no ping is selected, and a fixed notice when the ping has no
     * sonar configuration.
     */
    String buildInfoText()
    {
        final Ping ping = getPing();
        if (ping == null)
        {
            return "";
        }

        final EchoConfiguration pingConfigurationExtras = configurationOf(ping);

        if (pingConfigurationExtras == null)
        {
            return "Not PROMUS data";
        }

        final FanSelection fanSelection = engine.getFanSelection();
        // The channel comes from the fan pair and is 1-based, as the transducer lookup at channel
        // - 1 shows.
        final int channel = pingConfigurationExtras.toIndex(fanSelection.getHorizontalFan(), fanSelection.getVerticalFan());

        // The file section has no leading line break, while the transducer and channel sections
        // each start with a blank line. Without a file section the text starts with blank lines,
        // and an empty transducer or channel section adds nothing.
        return describeFile(ping)
                + transducerText(ping, channel, pingConfigurationExtras)
                + channelText(ping, channel);
    }

    /**
     * Same structure as buildInfoText, but a missing ping or configuration gives empty data
     * instead of a notice.
     */
    @Override
    public PojoData getPojoData()
    {
        final Ping ping = getPing();
        if (ping == null)
        {
            return PojoData.empty();
        }

        final EchoConfiguration pingConfigurationExtras = configurationOf(ping);
        if (pingConfigurationExtras == null)
        {
            return PojoData.empty();
        }

        final FanSelection fanSelection = engine.getFanSelection();
        // Same channel computation as buildInfoText, so the text and the PojoData describe the
        // same channel.
        final int channel = pingConfigurationExtras.toIndex(fanSelection.getHorizontalFan(), fanSelection.getVerticalFan());

        // Sections are built from the same builder. Sections that come back empty (no transducer
        // or no channel data) are still merged with with().
        final PojoData.Builder builder = PojoData.newBuilder("PromusNumericalViewModule");
        // Each section is its own sub-tree from builder.newBuilder(), merged in the order file,
        // transducer, channel.
        return builder
                .with(fileData(builder, ping))
                .with(transducerData(builder, ping, channel, pingConfigurationExtras))
                .with(channelData(builder, ping, channel))
                .build();
    }

    /**
     * The raw file's configuration attached to the ping; without one the file section is left
     * out.
     */
    private static String describeFile(Ping ping)
    {
        // Null when the ping carries no raw-file configuration.
        final RawFileConfiguration cfg = ping.get(RawFileConfiguration.class);
        if (cfg == null)
        {
            return "";
        }
        // Gives three lines, for example "File: name", the instant, then "Transducer count" with a
        // tab and the count. There is no trailing line break; the next section brings its own.
        return "File: " + cfg.getFileName() + '\n'
                + cfg.getInstant() + '\n'
                + "Transducer count\t" + cfg.getTransducerCount()
                ;
    }

    private static PojoData fileData(PojoData.Builder builder, Ping ping)
    {
        final RawFileConfiguration cfg = ping.get(RawFileConfiguration.class);
        if (cfg == null)
        {
            return PojoData.empty();
        }
        // Nested under the key "file", with the instant stored as its string form.
        return builder.newBuilder()
                .with("file", builder.newBuilder()
                        .with("name", cfg.getFileName())
                        .with("time", cfg.getInstant().toString())
                        .with("transducerCount", cfg.getTransducerCount())
                        .build())
                .build();
    }

    /**
     * The horizontal and vertical angle of a channel's beam, in degrees.
     */
    private static double horizontalAngle(EchoConfiguration configuration, int channel)
    {
        // The beam-weight arrays are 0-based, so channel 1 reads element 0.
        return configuration.getBeamWeights().horizontalAngles[channel - 1];
    }

    private static double verticalAngle(EchoConfiguration configuration, int channel)
    {
        return configuration.getBeamWeights().verticalAngles[channel - 1];
    }

    private String transducerText(Ping ping, int channel, EchoConfiguration pingConfigurationExtras)
    {
        final RawFileConfiguration cfg = ping.get(RawFileConfiguration.class);
        // Channels start at 1 and the transducer list at 0, so channel 3 maps to index 2. A
        // channel past the end of the list yields no transducer section.
        if (cfg == null || channel - 1 >= cfg.getTransducers().size())
        {
            return "";
        }

        final RawFileTransducer transducer = cfg.getTransducers().get(channel - 1);
        // ping.getChannel takes the 1-based channel unchanged, while the transducer list is read
        // at channel - 1.
        final ChannelData channelData = ping.getChannel(channel);

        // Fan numbers are shown 1-based to match the sliders. Without channel data, gain falls
        // back to getGain and the sA correction shows 0.
        return "\n\n"
                + "Transducer: " + transducer.getChannelId() + '\n'
                + "Frequency [Hz]\t" + Utils.toString(transducer.getFrequency()) + '\n'
                + "Horizontal fan number\t" + (engine.getFanSelection().getHorizontalFan() + 1) + '\n'
                + "Horizontal angle [deg]\t" + MathUtils.round(horizontalAngle(pingConfigurationExtras, channel), 100.0) + '\n'
                + "Horizontal beam width [deg]\t" + MathUtils.round(transducer.getBeamWidthAthwartship(), 100.0) + '\n'
                + "Vertical fan number\t" + (engine.getFanSelection().getVerticalFan() + 1) + '\n'
                + "Vertical angle [deg]\t" + MathUtils.round(verticalAngle(pingConfigurationExtras, channel), 100.0) + '\n'
                + "Vertical beam width [deg]\t" + MathUtils.round(transducer.getBeamWidthAlongship(), 100.0) + '\n'
                + "Equivalent beam angle [dB]\t" + transducer.getEquivalentBeamAngle() + '\n'
                + "Gain [dB]\t\t" + (channelData != null
                        ? transducer.getGainForPulseDuration(channelData.getPulseDuration())
                        : transducer.getGain()) + '\n'
                + "sA correction [dB]\t" + (channelData != null
                        ? transducer.getSaCorrection(channelData.getPulseDuration())
                        : 0)
                ;
    }

    private PojoData transducerData(
            PojoData.Builder builder,
            Ping ping,
            int channel,
            EchoConfiguration pingConfigurationExtras)
    {
        final RawFileConfiguration cfg = ping.get(RawFileConfiguration.class);
        // Same guard as transducerText, so the text and the PojoData leave out the transducer
        // section in the same cases.
        if (cfg == null || channel - 1 >= cfg.getTransducers().size())
        {
            return PojoData.empty();
        }

        final RawFileTransducer transducer = cfg.getTransducers().get(channel - 1);
        final ChannelData channelData = ping.getChannel(channel);

        // Same fields as transducerText, but angles and beam widths are not rounded here and each
        // value carries its unit.
        return builder.newBuilder()
                .with("transducer", builder.newBuilder()
                        .with("id", transducer.getChannelId())
                        .with("frequency", Unit.HERTZ, transducer.getFrequency())
                        .with("horizontalFan", engine.getFanSelection().getHorizontalFan() + 1)
                        .with("horizontalAngle", Unit.DEGREES, horizontalAngle(pingConfigurationExtras, channel))
                        .with("horizontalBeamWidth", Unit.DEGREES, transducer.getBeamWidthAthwartship())
                        .with("verticalFan", engine.getFanSelection().getVerticalFan() + 1)
                        .with("verticalAngle", Unit.DEGREES, verticalAngle(pingConfigurationExtras, channel))
                        .with("verticalBeamWidth", Unit.DEGREES, transducer.getBeamWidthAlongship())
                        .with("equivalentBeamAngle", Unit.DECIBELS, transducer.getEquivalentBeamAngle())
                        .with("gain", Unit.DECIBELS, channelData != null
                                ? transducer.getGainForPulseDuration(channelData.getPulseDuration())
                                : transducer.getGain())
                        .with("saCorrection", Unit.DECIBELS, channelData != null
                                ? transducer.getSaCorrection(channelData.getPulseDuration())
                                : 0)
                        .build())
                .build();
    }

    private static String channelText(Ping ping, int channel)
    {
        // With no data for this channel, the section is omitted.
        final ChannelData channelData = ping.getChannel(channel);
        if (channelData == null)
        {
            return "";
        }
        // Pulse duration and sample interval are given in seconds and shown in ms, for example
        // 0.001024 s becomes 1.024 ms.
        return "\n\n"
                + "Channel data: " + ping.getTime() + '\n'
                + "Pulse duration [ms]\t" + (channelData.getPulseDuration() * 1000) + '\n'
                + "Bandwidth [Hz]\t" + channelData.getBandWidth() + '\n'
                + "Sample interval [ms]\t" + (channelData.getSampleDuration() * 1000) + '\n'
                + "Sample distance [m]\t" + channelData.getSampleDistance() + '\n'
                + "Sample count [#]\t" + channelData.getSampleCount() + '\n'
                + "Transmit power [W]\t" + channelData.getTransmitPower()
                + " (" + TransmitMode.getTransmitModeString(channelData) + ")" + '\n'
                + "Sound velocity [m/s]\t" + ChannelData.SOUND_SPEED + '\n'
                + "Absorption [dB/m]\t" + channelData.getAbsorptionCoefficient()
                ;
    }

    private static PojoData channelData(PojoData.Builder builder, Ping ping, int channel)
    {
        // Looked up again here rather than shared with transducerData; both pass the same 1-based
        // channel.
        final ChannelData channelData = ping.getChannel(channel);
        if (channelData == null)
        {
            return PojoData.empty();
        }
        // Unlike the text, durations stay in seconds, tagged with Unit.SECONDS.
        return builder.newBuilder()
                .with("channelData", builder.newBuilder()
                        .with("time", ping.getTime().toString())
                        .with("pulseDuration", Unit.SECONDS, channelData.getPulseDuration())
                        .with("bandwidth", Unit.HERTZ, channelData.getBandWidth())
                        .with("sampleInterval", Unit.SECONDS, channelData.getSampleDuration())
                        .with("sampleDistance", Unit.METRES, channelData.getSampleDistance())
                        .with("sampleCount", Unit.COUNT, channelData.getSampleCount())
                        .with("transmitPower", Unit.WATTS, channelData.getTransmitPower())
                        .with("transmitMode", TransmitMode.getTransmitModeString(channelData))
                        .with("soundVelocity", Unit.METRES_PER_SECOND, ChannelData.SOUND_SPEED)
                        .with("absorption", Unit.DECIBELS_PER_METRE, channelData.getAbsorptionCoefficient())
                        .build())
                .build();
    }
}
