/*
 * Data-files plugin for PROFOS files that adds a directory, a time offset in seconds and an
 * auto-select flag to the inherited parameters. Time conversion goes through a TimeOffsetSource
 * built on the selection's data source and getTimeOffset, and selectTime converts each time with
 * it before the superclass selects. initialize wires three listeners: model time changes, a switch
 * of auto-select to true, and directory changes. Opening files routes raw files to the superclass
 * and PROFOS files to ProfosFilesAction. Loading work files stores them in the selection and then
 * loads them through the PROFOS plugin's file handler in a background task.
 */
package no.torteno.profos.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComponent;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.reader.raw.RawFiles;
import no.torteno.korona.data.survey.SurveyData;
import no.torteno.lsss.data.files.plugin.PathParameter;
import no.torteno.lsss.data.files.plugin.selection.DataFilesPlugin;
import no.torteno.lsss.data.files.plugin.selection.DirectoryParameter;
import no.torteno.lsss.data.files.plugin.selection.FileSelection;
import no.torteno.lsss.data.files.plugin.selection.WorkFiles;
import no.torteno.lsss.events.Event;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.time.TimeOffsetSource;
import no.torteno.lsss.time.TimeOffsets;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.filters.ProfosFilters;
import no.torteno.profos.model.ping.work.files.ProfosFiles;
import no.torteno.profos.model.ping.work.files.ProfosFilesAction;
import no.torteno.tools.Progress;
import no.torteno.tools.concurrent.ThreadPolicy;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.event.ValueListener;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.Unit;
import no.torteno.tools.ui.BackgroundTask;
import no.torteno.tools.ui.SwingListeners;
import no.torteno.tools.ui.Task;
import no.torteno.tools.ui.filter.DisplayFilter;
import no.torteno.tools.values.Value;

public class ProfosDataPlugin extends DataFilesPlugin {

    /**
     * Registered with the superclass in the constructor through getDirectoryParameter.
     */
    public final DirectoryParameter directoryParameter
            = new DirectoryParameter(this, "Select directory for Profos files", ProfosPlugin.PLUGIN_INFO, getApplication());
    /**
     * Defaults to 0 seconds; getTimeOffset scales it for the TimeOffsetSource.
     */
    public final FloatParameter timeOffsetParameter
            = new FloatParameter(new Descriptor("ProfosTimeOffset", "Echosounder time minus Profos time"), 0f, Unit.SECOND, "");
    public final BooleanParameter autoSelectParameter
            = new BooleanParameter(new Descriptor("AutoSelect", "Automatically update file selection"), true, "");

    /**
     * Field initializers run after the superclass constructor returns, so getSelection and
     * getApplication must already be usable here.
     */
    private final TimeOffsetSource timeOffsetSource
            = new TimeOffsetSource(getApplication(), getSelection().getDataSource(), this::getTimeOffset);

    public ProfosDataPlugin(Plugin host, FileSelection settings) {
        // File lists are built by a ProfosFileListProvider that wraps the host's data file reader.
        super(host, new Descriptor("ProfosDataConf", "Profos data files"), settings,
              new ProfosFileListProvider(host.getHost().getDataServices().getFileReader()));
        addDirectoryParameter(getDirectoryParameter());
    }

    @Override
    public void initialize() {
        super.initialize();
        // Model time changes select files only while the plugin is unlocked and auto-select is on;
        // the time value is cast to Value<Long>.
        getMain().getModel().getTimeEvents().add(SwingListeners.wrap((ValueListener) time -> {
            if (!isLocked() && autoSelectParameter.getValue()) {
                selectTime((Value<Long>) time);
            }
        }));
        // Only switching auto-select on reacts, by selecting the current model time; switching it
        // off changes nothing.
        autoSelectParameter.getChangeEvents().add((ChangeListener) () -> {
            if (autoSelectParameter.getValue()) {
                selectTime(getMain().getModel().getCurrentTime());
            }
        });
        // Time offsets are refreshed later on the event thread, and only when the directory has a
        // value.
        directoryParameter.getChangeEvents().add(Listeners.onThread(ThreadPolicy.INVOKE_LATER, () -> {
            if (directoryParameter.hasValue())
                TimeOffsets.refresh(getOwner());
        }));
    }

    /**
     * Order is inherited parameters, file parameters, time offset, then auto-select.
     */
    @Override
    public List<? extends Parameter<?>> getParameters() {
        List<Parameter<?>> list = new ArrayList<>();
        list.addAll(super.getParameters());
        list.addAll(getFileParameters());
        list.add(timeOffsetParameter);
        list.add(autoSelectParameter);
        return list;
    }

    @Override
    protected void openFiles(JComponent component,
                             Collection<? extends DataFile> files) {
        // A mixed set can take both branches, and each branch receives the whole collection, not
        // just the matching files.
        if (RawFiles.filter(files).findAny().isPresent()) {
            super.openFiles(component, files);
        }
        // findAny consumes this stream, so it cannot be reused after the check.
        final Stream<?> profosFiles = ProfosFiles.filter(files);
        if (profosFiles.findAny().isPresent()) {
            final ProfosFilesAction action
                    = new ProfosFilesAction(
                    (SurveyData) getApplication().getDataServices().getCurrentData(), (Collection) files);
            action.perform(component);
        }
    }

    protected boolean isReadOnly() {
        return false;
    }

    public PathParameter getDirectoryParameter() {
        return directoryParameter;
    }

    public PathParameter getSecondaryParameter() {
        return null;
    }

    public TimeOffsetSource getTimeOffsetSource() {
        return timeOffsetSource;
    }

    /**
     * Time offset in units of 1e-7 of the parameter value.
     */
    private long getTimeOffset() {
        // Seconds become units of 1e-7 s, truncated toward zero: 1.5 becomes 15,000,000 and -0.25
        // becomes -2,500,000.
        return (long) (timeOffsetParameter.getValue() * 1E07);
    }

    protected void clearSelection() {
        getSelection().clear();
    }

    /**
     * The selection is updated at once, while loading runs in a background task that reports no
     * progress.
     */
    protected void loadWorkFiles(WorkFiles workFiles) {
        getSelection().setWorkFiles(workFiles);
        ProfosPlugin profosPlugin = (ProfosPlugin) getApplication().getPlugins()
                .get(ProfosPlugin.class);
        new BackgroundTask(getMain().getFrame(), "Loading PROFOS work files").start(
                (Task) () -> profosPlugin.getFileHandler().loadFiles(Progress.none()));
    }

    public void handleEvent(Event event) {
    }

    protected DisplayFilter getDefaultFilter() {
        return ProfosFilters.DEFAULT;
    }

    protected String getDisabledReason() {
        return "Not in use";
    }

    @Override
    public void selectTime(Value<Long> offset) {
        // The time is converted with toData before the superclass selects files for it.
        super.selectTime(timeOffsetSource.toData(offset));
    }
}
