package no.torteno.profos.data;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.index.Ping;
import no.torteno.korona.data.index.Range;
import no.torteno.korona.data.source.Dataset;
import no.torteno.korona.data.source.DatasetSource;
import no.torteno.lsss.Application;
import no.torteno.lsss.listeners.dataset.DatasetListener;
import no.torteno.lsss.time.TimeOffsetSource;
import no.torteno.profos.plugin.ProfosDataPlugin;
import no.torteno.profos.feature.ui.display.PositionMode;
import no.torteno.omni.display.OmniPingView;
import no.torteno.profos.model.ping.Attribute;
import no.torteno.profos.model.ping.EntryList;
import no.torteno.profos.model.ping.factory.EntryFactory;
import no.torteno.profos.playback.Viewer;
import no.torteno.tools.Holder;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.event.ValueListener;

import org.jetbrains.annotations.Nullable;

/**
 * Maps between the viewer's grid items and the pings of the current dataset, and selects
 * grid items by ping.
 */
public class ProfosTimeIndex {

    private final Application pluginHost;
    /**
     * These holders are empty until loadCaches runs. selectItemAt and onDatasetChanged dereference
     * them, so loadCaches must run before either.
     */
    private final Holder<DatasetListener> transducerCache = new Holder<>();
    private final Holder<OmniPingView> gridCache = new Holder<>();
    private final DatasetSource dataSource;
    private final Notifier notifier = new Notifier();
    private final ProfosDataPlugin fileManager;
    private final Viewer reader;
    private PositionMode positionMode = PositionMode.CENTER_WHEN_NEEDED;

    /**
     * Creates the index.
     * @param pluginHost plugin host
     * @param dataSource data source
     * @param fileManager file manager plugin
     * @param reader reader
     */
    public ProfosTimeIndex(Application pluginHost, DatasetSource dataSource,
                                final ProfosDataPlugin fileManager,
                                final Viewer reader) {
        this.pluginHost = pluginHost;
        this.dataSource = dataSource;
        this.fileManager = fileManager;
        this.reader = reader;
        // Every dataset change rebuilds the grid.
        this.dataSource.getChangeEvents().add(
                (ValueListener) dataset -> onDatasetChanged((Dataset) dataset));

        // Reads the positionMode field when the event fires, so setPositionMode affects later
        // realignments.
        reader.getHeaderEvents().add(
                (ChangeListener) () -> alignToPositionMode(positionMode));
    }

    void loadCaches() {
        transducerCache.set(pluginHost.getServices().lookup(DatasetListener.class));
        gridCache.set(pluginHost.getServices().lookup(OmniPingView.class));
    }

    /**
     * The reader used for this index.
     */
    public Viewer getReader() {
        return reader;
    }

    /**
     * Fired after the dataset has changed.
     */
    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * The current dataset.
     */
    public Dataset getDataset() {
        return dataSource.getDataset();
    }

    /**
     * The time offset conversion of the data plugin.
     */
    public TimeOffsetSource getGrowSource() {
        return fileManager.getTimeOffsetSource();
    }

    /**
     * Finds the ping of an item.
     *
     * @param item grid item
     * @return ping, or null if none found
     */
    @Nullable
    public Ping getLocation(Attribute item) {

        // return the item's own ping if available
        Ping location;

        location = item.getPing();
        if (location != null) {
            return location;
        }
        // For an item with no ping of its own, the ping is offset from the first ping of the
        // dataset. Index 3 with range start 100 gives ping 103.
        Range<Ping> info = getDataset().getRange();
        if (info.isEmpty()) {
            // no location data
            return null;
        }

        // derive location from the item index
        long time = item.getIndex() + info.start.getNumber();
        return getDataset().getPing(time);
    }

    /**
     * Retrieves the item using a location.
     *
     * @param location location
     * @return item, or null if none
     */
    @Nullable
    private Attribute searchItem(Ping location) {

        List<Attribute> grid = reader.getGrid().getItems();
        if (grid.isEmpty()) {
            return null;
        }

        // Only the first item is checked. The grid is taken to hold pings on all items or on none.
        if (grid.get(0).getPing() == null) {
            // no location information
            // calculate index from the first ping
            Range<Ping> info = getDataset().getRange();
            if (info.isEmpty()) {
                return null;
            }

            // This inverts getLocation. Ping 103 with start 100 gives index 2... rather index 3,
            // and it must lie within the grid size.
            int index = (int) (location.getNumber()
                    - info.start.getNumber());
            if (index >= 0 && index < grid.size()) {
                return grid.get(index);
            }

            return null; // no item
        }

        // binary search grid
        int insert = Collections.binarySearch(
                Lists.transform(grid, Attribute::getPing),
                location);

        // Only an exact match is accepted, and the insertion point is not used.
        if (insert < 0) {
            // no match at index value
            return null;
        }

        return grid.get(insert);
    }


    /**
     * Retrieves the item using a time.
     *
     * @param time time instant
     * @return item, or null if none
     */
    @Nullable
    public Attribute findItemAt(Ping time) {
        // Takes a display time and converts it to data time. selectItemAt, by contrast, takes a
        // data ping unconverted.
        return searchItem(getGrowSource().toData(time));
    }

    /**
     * Retrieves the time for an item.
     *
     * @param item item
     * @return time instant, or null if not available
     */
    @Nullable
    public Ping getTimeOfItem(Attribute item) {
        Ping location = getLocation(item);
        if (location == null) {
            return null; // cannot find location, cannot set time
        }

        // Converts the data ping back to display time.
        return getGrowSource().toDisplay(location);
    }

    /**
     * Retrieves and selects an item using a location.
     *
     * @param time location
     */
    public void selectItemAt(@Nullable Ping time) {

        if (time == null) {
            return;
        }

        Attribute selected = searchItem(time);

        if (selected == null) {
            // cannot find matching item, ignore
            return;
        }

        // Refreshes the view before the current track changes.
        gridCache.get().refresh();
        reader.setCurrentTrack(selected);
    }

    private void onDatasetChanged(Dataset dataset) {
        // The grid is replaced before the listener and the notifier run, so both see the new grid.
        EntryList grid = EntryFactory.create(dataset);
        reader.setGrid(grid);
        transducerCache.get().datasetChanged(this, dataset);
        notifier.fire();
    }

    public PositionMode getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(PositionMode positionMode) {
        this.positionMode = positionMode;
    }

    /**
     * Aligns the view to the current item using the given position mode.
     */
    public void alignToPositionMode(PositionMode positionMode) {
        // Nothing is done when no range is visible or no item is current.
        Range info = pluginHost.getNavigator().getVisibleRange();
        if (info.isEmpty()) {
            // nothing visible, ignore
            return;
        }

        final Attribute item = reader.getCurrentTrack();
        if (item == null) {
            // no item selected, ignore
            return;
        }

        final Ping location = getTimeOfItem(item);
        if (location == null) {
            return; // cannot find location, cannot align
        }

        positionMode.apply(pluginHost.getNavigator(), info, location);
    }

}
