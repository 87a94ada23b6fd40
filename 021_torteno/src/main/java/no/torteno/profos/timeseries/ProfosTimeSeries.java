/*
 * Links the PROFOS entry model to the echogram. When the shared data holder changes, the data is
 * converted to entries, stored in the model and announced to the echogram and to listeners. When
 * the model changes, the selected entry is anchored on the echogram using the current anchor mode.
 * Entry times come from the entry itself or from its index relative to the dataset's first time,
 * and the plugin's offset mapper converts between PROFOS time and echogram time.
 */
package no.torteno.profos.timeseries;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.state.ChannelData;
import no.torteno.korona.data.state.DataHolder;
import no.torteno.korona.data.time.PingTime;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.time.TimeOffsetMapper;
import no.torteno.profos.core.data.ProfosEntry;
import no.torteno.profos.core.data.convert.EntryConverter;
import no.torteno.profos.model.ProfosModel;
import no.torteno.profos.plugin2.ProfosPlugin;
import no.torteno.profos.plugin.gui.timeseries.AnchorMode;
import no.torteno.profos.plugin.gui.timeseries.view.TimeSeriesView;
import no.torteno.tools.Holder;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.event.Listener;

import org.jetbrains.annotations.Nullable;

public final class ProfosTimeSeries {
    private final LsssApplication project;
    /**
     * Filled by updateEntries from the project lookup, and selectEntry needs it to be set.
     */
    private final Holder<TimeSeriesView> timeEntries = new Holder<>();
    private final DataHolder dataset;
    private final ChangeNotifier changeNotifier = new ChangeNotifier();
    private final ProfosPlugin plugin;
    private final ProfosModel selectionSource;
    /**
     * Read each time the model fires, so setAnchorMode changes later anchoring without
     * re-registering the listener.
     */
    private AnchorMode anchorMode = AnchorMode.CENTER_WHEN_NEEDED;

    public ProfosTimeSeries(LsssApplication project, DataHolder dataset, ProfosPlugin currentProfosPlugin, ProfosModel selectionSource) {
        this.project = project;
        this.dataset = dataset;
        this.plugin = currentProfosPlugin;
        this.selectionSource = selectionSource;

        dataset.getListeners().add(d -> onDataChanged((ChannelData) d));

        // Apply the anchor mode when the model changes
        selectionSource.getChangeListeners().add((Listener) () -> applyTimeTo(anchorMode));
    }

    public void updateEntries() {
        timeEntries.set(project.getLookup().get(TimeSeriesView.class));
    }

    public ProfosModel getSelectionSource() {
        return selectionSource;
    }

    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    public ChannelData getDataset() {
        return dataset.getData();
    }

    public TimeOffsetMapper getPlugin() {
        return plugin.getTimeOffsetProvider();
    }

    @Nullable
    public PingTime getEntryTime(ProfosEntry entry) {
        // Try to read from entry itself
        PingTime cachedTime = entry.getTime();
        if (cachedTime != null) {
            return cachedTime;
        }


        // Map from index if possible
        var data = getDataset().getTimeRange();
        if (data.isEmpty()) {
            return null;
        }

        // The index is relative to the dataset start: a lower index of 1000 and an entry index of
        // 5 give the dataset time at 1005.
        long timestamp = entry.getIndex();
        long timeBase = data.lower.getIndex();
        return getDataset().getTime(timestamp + timeBase);
    }

    @Nullable
    private ProfosEntry searchEntry(PingTime time) {
        // Assume sorted
        List<ProfosEntry> entries = selectionSource.getEntryList().getEntries();
        if (entries.isEmpty()) {
            return null;
        }

        // Whether the first entry has a time decides the lookup strategy for the whole list.
        var first = entries.getFirst();
        if (first.getTime() == null) {
            // Map from index if possible
            var data = getDataset().getTimeRange();
            if (data.isEmpty()) {
                return null;
            }

            // Index lookup: a time index of 1003 with a lower index of 1000 gives position 3, and
            // positions outside the list give null.
            int idx = (int) (time.getIndex() - data.lower.getIndex());
            return (idx >= 0 && idx < entries.size()) ? entries.get(idx) : null;
        }

        // Binary search over a lazy view of entry times, so entries must be sorted by time, and
        // only an exact match is returned.
        int idx = Collections.binarySearch(Lists.transform(entries, ProfosEntry::getTime), time);
        return idx < 0 ? null : entries.get(idx);
    }

    @Nullable
    public ProfosEntry findEntry(PingTime time) {
        // Converts echogram time into PROFOS time before searching.
        return searchEntry(getPlugin().toSourceTime(time));
    }

    @Nullable
    public PingTime getEntryDataTime(ProfosEntry entry) {
        var time = getEntryTime(entry);
        if (time == null) {
            return null;
        }

        // Converts PROFOS time back into echogram time.
        return getPlugin().toTargetTime(time);
    }

    public void selectEntry(@Nullable PingTime time) {
        if (time == null) {
            return;
        }

        // Unlike findEntry, the time is searched as given, with no offset conversion.
        var entry = searchEntry(time);
        if (entry == null) {
            return;
        }

        var container = timeEntries.get();

        // The view is prepared before the model selection changes; this step relies on
        // updateEntries having stored a view.
        container.prepareSelection();

        selectionSource.select(entry);
    }

    private void onDataChanged(ChannelData newValue) {
        // Entries are stored in the model before the echogram event and the change notification
        // fire, so those listeners see the new entries.
        var newEntries = EntryConverter.toEntries(newValue);
        selectionSource.setEntries(newEntries);
        project.getEchogram().getEvents().fireDataChanged(this, newValue);
        changeNotifier.fireChanged();
    }

    public AnchorMode getAnchorMode() {
        return anchorMode;
    }

    public void setAnchorMode(AnchorMode mode) {
        anchorMode = mode;
    }

    /**
     * Apply time anchor point to echogram working data, considering output PROFOS time offset
     */
    public void applyTimeTo(AnchorMode mode) {
        // Stops without effect when the echogram has no time range, when nothing is selected, or
        // when the selected entry has no time.
        var data = project.getEchogram().getTimeRange();
        if (data.isEmpty()) {
            return;
        }

        // Select PROFOS time series point
        var selected = selectionSource.getSelectedEntry();
        if (selected == null) {
            return;
        }

        // Map to echogram time
        var time = getEntryDataTime(selected);
        if (time == null) {
            return;
        }

        // Set anchor point
        mode.apply(project.getEchogram(), data, time);
    }
}
