package no.torteno.promus.lsss.view2;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.ping.items.configuration.TransmitMode;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.pojodata.PojoData;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.promus.core.data.config.PromusConfiguration;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.FanSelection;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;

/**
 * View module showing file, transducer and channel details for the selected ping and fan pair. The
 * same details are available as text and as PojoData.
 */
public final class PingInfoModule extends BaseViewModule implements PojoDataContainer
{
    private final ViewHolder<PingInfoView> viewHolder = new ViewHolder<>(() -> new PingInfoView(this));
    private final PromusEngine engine;
    /**
     * Cached text. It is empty when no ping is selected or the module is disabled.
     */
    private String info = "";
    private final Listener refreshListener = newCoalescingExecListener(this::refreshInfo);

    public PingInfoModule(ModuleInfo<PromusPlugin> info)
    {
        super(info);
        this.engine = info.plugin().getEngine();
    }

    @Override
    public ViewHolder<? extends BaseView> getViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected void onEnable(ListenerRegistry listeners)
    {
        listeners.add(refreshListener, List.of(
                engine.getPingSelection().getChangeManager(),
                engine.getFanSelection().getChangeManager()));
        // Trigger an initial refresh
        refreshListener.listen();
    }

    @Override
    protected void onDisable()
    {
        // Clears the cached text and drops the view; the next enable rebuilds the text.
        info = "";
        viewHolder.removeView();
    }

    private void refreshInfo()
    {
        // The text must be built before refreshView, which pushes it to the view.
        info = buildInfoText();
        refreshView();
    }

    PromusEngine getEngine()
    {
        return engine;
    }

    /**
     * PingInfoView's constructor also calls this, so a new view shows the cached text at once.
     * With no ping, extras are null and the slider maximums stay as they are.
     */
    void refreshView()
    {
        final Ping ping = engine.getPingSelection().getPing();
        final PromusConfiguration pingConfigurationExtras = ping != null
                ? ping.getPingConfiguration().getConfigurationItem(PromusConfiguration.class)
                : null;
        viewHolder.ifView(view -> view
                .showInfo(info, pingConfigurationExtras));
    }

    /**
     * Returns an empty string when no ping is selected, and a fixed notice when the ping has no
     * PromusConfiguration.
     */
    private String buildInfoText()
    {
        final Ping ping = engine.getPingSelection().getPing();
        if (ping == null)
        {
            return "";
        }

        final PromusConfiguration pingConfigurationExtras = ping.getPingConfiguration()
                .getConfigurationItem(PromusConfiguration.class);

        if (pingConfigurationExtras == null)
        {
            return "Not PROMUS data";
        }

        final FanSelection fanSelection = engine.getFanSelection();
        // The channel comes from the fan pair and is 1-based, as the transducer lookup at channel
        // - 1 shows.
        final int channel = pingConfigurationExtras.getChannel(fanSelection.getHorizontalFan(), fanSelection.getVerticalFan());

        return describeFile(engine.getDataSource().getDataFileSet(), ping)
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
        final Ping ping = engine.getPingSelection().getPing();
        if (ping == null)
        {
            return PojoData.empty();
        }

        final PromusConfiguration pingConfigurationExtras = ping.getPingConfiguration()
                .getConfigurationItem(PromusConfiguration.class);
        if (pingConfigurationExtras == null)
        {
            return PojoData.empty();
        }

        final FanSelection fanSelection = engine.getFanSelection();
        final int channel = pingConfigurationExtras.getChannel(fanSelection.getHorizontalFan(), fanSelection.getVerticalFan());

        // Sections are built from the same builder. Sections that come back empty (no transducer
        // or no channel data) are still merged with with().
        final PojoData.Builder builder = PojoData.newBuilder(getPersistentName());
        return builder
                .with(fileData(builder, engine.getDataSource().getDataFileSet(), ping))
                .with(transducerData(builder, ping, channel, pingConfigurationExtras))
                .with(channelData(builder, ping, channel))
                .build();
    }

    private static String describeFile(DataFileSet dfs, Ping ping)
    {
        final DataFile file = dfs.getDataFile(ping.getPingIndex());
        final RawFileConfiguration cfg = file.getPingConfiguration().getRawFileConfiguration();
        return "File: " + file.getSegmentHandle().getDisplayName() + '\n'
                + cfg.getInstant() + '\n'
                + "Transducer count\t" + cfg.getTransducerCount()
                ;
    }

    private static PojoData fileData(PojoData.Builder builder, DataFileSet dfs, Ping ping)
    {
        final DataFile file = dfs.getDataFile(ping.getPingIndex());
        final RawFileConfiguration cfg = file.getPingConfiguration().getRawFileConfiguration();
        return builder.newBuilder()
                .with("file", builder.newBuilder()
                        .with("name", file.getSegmentHandle().getDisplayName())
                        .with("time", cfg.getInstant().toString())
                        .with("transducerCount", cfg.getTransducerCount())
                        .build())
                .build();
    }

    private String transducerText(Ping ping, int channel, PromusConfiguration pingConfigurationExtras)
    {
        final RawFileConfiguration cfg = ping.getRawFileConfiguration();
        // Channels start at 1 and the transducer list at 0, so channel 3 maps to index 2. A
        // channel past the end of the list yields no transducer section.
        if (channel - 1 >= cfg.getTransducers().size())
        {
            return "";
        }

        final RawFileTransducer transducer = cfg.getTransducers().get(channel - 1);
        final ChannelData channelData = ping.getChannelData(channel);

        // Fan numbers are shown 1-based to match the sliders. Without channel data, gain falls
        // back to getGain and the sA correction shows 0.
        return "\n\n"
                + "Transducer: " + transducer.getChannelId() + '\n'
                + "Frequency [Hz]\t" + Utils.toString(transducer.getFrequency()) + '\n'
                + "Horizontal fan number\t" + (engine.getFanSelection().getHorizontalFan() + 1) + '\n'
                + "Horizontal angle [deg]\t" + MathUtils.round(Math.toDegrees(pingConfigurationExtras.getHorizontalAngle(channel)), 100.0) + '\n'
                + "Horizontal beam width [deg]\t" + MathUtils.round(transducer.getBeamWidthAthwartship(), 100.0F) + '\n'
                + "Vertical fan number\t" + (engine.getFanSelection().getVerticalFan() + 1) + '\n'
                + "Vertical angle [deg]\t" + MathUtils.round(Math.toDegrees(pingConfigurationExtras.getVerticalAngle(channel)), 100.0) + '\n'
                + "Vertical beam width [deg]\t" + MathUtils.round(transducer.getBeamWidthAlongship(), 100.0F) + '\n'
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
            PromusConfiguration pingConfigurationExtras)
    {
        final RawFileConfiguration cfg = ping.getRawFileConfiguration();
        if (channel - 1 >= cfg.getTransducers().size())
        {
            return PojoData.empty();
        }

        final RawFileTransducer transducer = cfg.getTransducers().get(channel - 1);
        final ChannelData channelData = ping.getChannelData(channel);

        // Same fields as transducerText, but angles and beam widths are not rounded here and each
        // value carries its unit.
        return builder.newBuilder()
                .with("transducer", builder.newBuilder()
                        .with("id", transducer.getChannelId())
                        .with("frequency", Unit.HZ, transducer.getFrequency())
                        .with("horizontalFan", engine.getFanSelection().getHorizontalFan() + 1)
                        .with("horizontalAngle", Unit.DEGREES, Math.toDegrees(pingConfigurationExtras.getHorizontalAngle(channel)))
                        .with("horizontalBeamWidth", Unit.DEGREES, transducer.getBeamWidthAthwartship())
                        .with("verticalFan", engine.getFanSelection().getVerticalFan() + 1)
                        .with("verticalAngle", Unit.DEGREES, Math.toDegrees(pingConfigurationExtras.getVerticalAngle(channel)))
                        .with("verticalBeamWidth", Unit.DEGREES, transducer.getBeamWidthAlongship())
                        .with("equivalentBeamAngle", Unit.DB, transducer.getEquivalentBeamAngle())
                        .with("gain", Unit.DB, channelData != null
                                ? transducer.getGainForPulseDuration(channelData.getPulseDuration())
                                : transducer.getGain())
                        .with("saCorrection", Unit.DB, channelData != null
                                ? transducer.getSaCorrection(channelData.getPulseDuration())
                                : 0)
                        .build())
                .build();
    }

    private static String channelText(Ping ping, int channel)
    {
        // With no data for this channel, the section is omitted.
        final ChannelData cfg = ping.getChannelData(channel);
        if (cfg == null)
        {
            return "";
        }
        // Pulse duration and sample interval are given in seconds and shown in ms, for example
        // 0.001024 s becomes 1.024 ms.
        return "\n\n"
                + "Channel data: " + cfg.getInstant() + '\n'
                + "Pulse duration [ms]\t" + (cfg.getPulseDuration() * 1000) + '\n'
                + "Bandwidth [Hz]\t" + cfg.getBandWidth() + '\n'
                + "Sample interval [ms]\t" + (cfg.getSampleInterval() * 1000) + '\n'
                + "Sample distance [m]\t" + cfg.getSampleDistance() + '\n'
                + "Sample count [#]\t" + cfg.getCount() + '\n'
                + "Transmit power [W]\t" + cfg.getTransmitPower()
                + " (" + TransmitMode.getTransmitModeString(cfg) + ")" + '\n'
                + "Sound velocity [m/s]\t" + cfg.getSoundVelocity() + '\n'
                + "Absorption [dB/m]\t" + cfg.getAbsorptionCoefficient()
                ;
    }

    private static PojoData channelData(PojoData.Builder builder, Ping ping, int channel)
    {
        final ChannelData cfg = ping.getChannelData(channel);
        if (cfg == null)
        {
            return PojoData.empty();
        }
        // Unlike the text, durations stay in seconds, tagged with Unit.SECONDS.
        return builder.newBuilder()
                .with("channelData", builder.newBuilder()
                        .with("time", cfg.getInstant().toString())
                        .with("pulseDuration", Unit.SECONDS, cfg.getPulseDuration())
                        .with("bandwidth", Unit.HZ, cfg.getBandWidth())
                        .with("sampleInterval", Unit.SECONDS, cfg.getSampleInterval())
                        .with("sampleDistance", Unit.METER, cfg.getSampleDistance())
                        .with("sampleCount", Unit.COUNT, cfg.getCount())
                        .with("transmitPower", Unit.WATT, cfg.getTransmitPower())
                        .with("transmitMode", TransmitMode.getTransmitModeString(cfg))
                        .with("soundVelocity", Unit.METER_PER_SECOND, cfg.getSoundVelocity())
                        .with("absorption", Unit.DB_PER_METER, cfg.getAbsorptionCoefficient())
                        .build())
                .build();
    }
}
