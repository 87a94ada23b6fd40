/*
 * Holds the shared state of the playback screen: the current plan of entries, the selected track
 * and its loaded sample, the two school layer stacks, and the views built on them. Selecting a
 * track publishes a track event at once and starts an async load, whose result arrives later as a
 * header event. Clearing the sample cancels that load first. Cache reloads and layer-setting
 * changes re-run the current track, and a settings change first rebuilds the plan over the same
 * entries.
 */
package no.torteno.profos.playback;

import java.util.Objects;
import java.util.Optional;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.Colormaps;
import no.torteno.korona.plot.ColormapLayer;
import no.torteno.korona.plot.PlotView;
import no.torteno.korona.plot.axes.Axes;
import no.torteno.profos.data.model.Attribute;
import no.torteno.profos.data.model.EntryList;
import no.torteno.profos.data.model.Layer;
import no.torteno.profos.data.model.LayerCollection;
import no.torteno.profos.data.model.MenuItemKind;
import no.torteno.profos.data.model.PingSample;
import no.torteno.profos.data.model.ProfosDataSet;
import no.torteno.profos.data.model.ResultSource;
import no.torteno.profos.data.model.SchoolPlan;
import no.torteno.profos.data.model.layers.SchoolLinkLayer;
import no.torteno.profos.data.model.layers.SchoolLookupLayer;
import no.torteno.profos.data.model.layers.SchoolSourceLayer;
import no.torteno.profos.data.store.SchoolStore;
import no.torteno.b.omni.nodes.OmniView;
import no.torteno.b.vertical.nodes.VerticalView;
import no.torteno.school.SchoolSelection;
import no.torteno.tools.concurrent.AsyncLoader;
import no.torteno.tools.concurrent.ExecutorPools;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.math.Range;

import org.jetbrains.annotations.Nullable;

/**
 * Groups various objects we need to keep around.
 */
public class Viewer {

    /**
     * Both colormaps load once at class initialisation; the viewport layer and the playback
     * panel's colour bar share them.
     */
    public static final Colormap sh80Colormap = Colormaps
            .load("SH80", "no/torteno/profos/resources/colors/sh80.txt");
    public static final Colormap jetColormap = Colormaps
            .load("jet", "no/torteno/profos/resources/colors/jet.txt");
    private final LayerCollection collection = new LayerCollection();
    /**
     * Starts as an empty plan and is replaced by setGrid and rebuildGrid, never changed in place.
     */
    private SchoolPlan dataSet = new SchoolPlan(new EntryList(), collection);
    private final ResultSource context;
    private final SchoolStore cache = new SchoolStore();
    private final SchoolSelection primaryStore = new SchoolSelection();
    private final SchoolSelection secondaryStore = new SchoolSelection();
    private final Layer primaryLayer = new Layer(MenuItemKind.PRIMARY);
    private final Layer secondaryLayer = new Layer(MenuItemKind.SECONDARY);
    private final PlotView viewport = new PlotView();
    private final OmniView navigator;
    private final VerticalView playback;
    private final EventSource<SchoolPlan> datasetEvents = new EventSource<>();
    private final EventSource<Optional<Attribute>> trackEvents = new EventSource<>();
    /**
     * Fires on every publishSample call, even when the same sample repeats; the info panel listens
     * here.
     */
    private final EventSource<Optional<ProfosDataSet>> headerEvents = new EventSource<>();

    @Nullable
    private Attribute currentTrack;
    @Nullable
    private ProfosDataSet currentSample;
    /**
     * Loads on the shared pool and returns its results through publishSample; setCurrentSample
     * cancels it.
     */
    private final AsyncLoader<Attribute, ProfosDataSet> loader = new ProfileLoader(this, ExecutorPools.SHARED);

    public Viewer(ResultSource context) {
        this.context = context;

        // Cordinate flow in the layers
        SchoolSourceLayer primarySource = new SchoolSourceLayer(cache);
        // Lookup layers resolve their target layer by kind through getLayer.
        SchoolLookupLayer primaryLookup = new SchoolLookupLayer(this::getLayer, cache);
        collection.getPrimary().add(primarySource);
        collection.getPrimary().add(primaryLookup);
        collection.getPrimary().add(new SchoolLinkLayer(primarySource, primaryLookup));

        SchoolSourceLayer secondarySource = new SchoolSourceLayer(cache);
        collection.getSecondary().add(secondarySource);
        SchoolLookupLayer secondaryLookup = new SchoolLookupLayer(this::getLayer, cache);
        // The secondary lookup is set to index 1, while the primary keeps its default.
        secondaryLookup.index.set(1);
        collection.getSecondary().add(secondaryLookup);
        collection.getSecondary().add(new SchoolLinkLayer(secondarySource, secondaryLookup));

        // Reload events
        cache.getReloadEvents().addListener(() -> {
            collection.getPrimary().reload();
            collection.getSecondary().reload();
        });
        // Each cache reload also selects the current track again through reloadTrack.
        cache.getReloadEvents().addListener(this::reloadTrack);

        // A change to the layer settings rebuilds the plan over the same entries.
        collection.getSettings().getChangeEvents().addListener(this::rebuildGrid);

        // Something to visualize in
        viewport.addLayer(new ColormapLayer(viewport.getScene(), sh80Colormap));
        // Both axes start at the range -100 to 0.
        Axes grid = viewport.getScene().getAxes();
        grid.setXRange(Range.of(-100, 0));
        grid.setYRange(Range.of(-100, 0));

        // The views are created last and receive this viewer, so the layers and viewport they may
        // read are already set up.
        navigator = new OmniView(this);
        playback = new VerticalView(this);
    }

    public LayerCollection getCollection() {
        return collection;
    }

    public SchoolPlan getDataSet() {
        return dataSet;
    }

    public EntryList getGrid() {
        return dataSet.getEntries();
    }

    /**
     * The order matters. The old sample is cleared, which cancels its load, before the grid is
     * prepared and wrapped. Then the first track, if any, starts loading, and datasetEvents fires
     * last so listeners such as the playback panel read the new track list. Switching
     * textureVisible off and back to its old value forces the navigator to redraw without changing
     * the setting.
     */
    public void setGrid(EntryList grid) {
        setCurrentSample((ProfosDataSet) null);
        grid.prepare();
        dataSet = new SchoolPlan(grid, collection);
        if (!grid.getTracks().isEmpty())
            setCurrentTrack(grid.getTracks().get(0));

        // Workaround for forced refresh
        navigator.refreshHover();
        boolean mode = navigator.textureVisible.get();
        navigator.textureVisible.set(false);
        navigator.textureVisible.set(mode);

        datasetEvents.fire(dataSet);
    }

    public ResultSource getContext() {
        return context;
    }

    public SchoolStore getCache() {
        return cache;
    }

    /**
     * Maps a kind to its selection; any kind other than PRIMARY or SECONDARY throws.
     */
    public SchoolSelection getPrimaryStore(MenuItemKind kind) {
        switch (kind) {
            case PRIMARY:
                return primaryStore;
            case SECONDARY:
                return secondaryStore;
            default:
                throw new IllegalArgumentException(kind.name());
        }
    }

    public SchoolSelection getPrimaryStoreView() {
        return primaryStore;
    }

    public SchoolSelection getSecondaryStore() {
        return secondaryStore;
    }

    public Layer getLayer(MenuItemKind kind) {
        switch (kind) {
            case PRIMARY:
                return primaryLayer;
            case SECONDARY:
                return secondaryLayer;
            default:
                throw new IllegalArgumentException(kind.name());
        }
    }

    public Layer getPrimaryLayer() {
        return primaryLayer;
    }

    public Layer getSecondaryLayer() {
        return secondaryLayer;
    }

    public PlotView getViewport() {
        return viewport;
    }

    public OmniView getNavigator() {
        return navigator;
    }

    public VerticalView getPlayback() {
        return playback;
    }

    public EventSource<SchoolPlan> getDatasetEvents() {
        return datasetEvents;
    }

    public EventSource<Optional<Attribute>> getTrackEvents() {
        return trackEvents;
    }

    public EventSource<Optional<ProfosDataSet>> getHeaderEvents() {
        return headerEvents;
    }

    @Nullable
    public ProfosDataSet getCurrentSample() {
        return currentSample;
    }

    @Nullable
    public PingSample getCurrentRecord() {
        // Null while no data set is current, e.g. after a track is selected and before its load
        // finishes.
        return currentSample == null ? null : currentSample.getSample();
    }

    @Nullable
    public Attribute getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Cancels any pending load first so that a late result cannot overwrite this value, then
     * publishes the value's own track and the value itself. Null clears both, and it fires an
     * empty track event if a track was set.
     */
    void setCurrentSample(@Nullable ProfosDataSet value) {
        loader.cancel();
        publishTrack(value == null ? null : value.getKey().getTrack());
        publishSample(value);
    }

    void publishSample(@Nullable ProfosDataSet sample) {
        currentSample = sample;
        headerEvents.fire(Optional.ofNullable(sample));
    }

    /**
     * Starts a load for a non-null track and publishes the track at once, while the sample follows
     * later through ProfileLoader. Null only clears the track and leaves the current sample in
     * place.
     */
    public void setCurrentTrack(@Nullable Attribute attr) {
        if (attr != null) {
            loader.load(attr);
        }
        publishTrack(attr);
    }

    /**
     * A track equal to the current one fires nothing, so selecting the same track again only
     * reloads it.
     */
    private void publishTrack(@Nullable Attribute attr) {
        if (Objects.equals(currentTrack, attr)) {
            // No need to fire the event
            return;
        }
        currentTrack = attr;
        trackEvents.fire(Optional.ofNullable(attr));
    }

    /**
     * Track of the current record.
     */
    @Nullable
    public Attribute getRecordTrack() {
        PingSample record = getCurrentRecord();
        if (record == null) {
            return null;
        }
        return record.getTrack();
    }

    /**
     * For the loaded profile
     */
    @Nullable
    Attribute getSampleTrack() {
        if (currentSample == null)
            return null;
        PingSample sample = currentSample.getLoadedSample();
        if (sample == null)
            return null;
        return sample.getTrack();
    }

    /**
     * The track is saved first because setCurrentSample(null) clears it, and then the same track
     * is loaded again. With no current track this only clears.
     */
    void reloadTrack() {
        Attribute attribute = currentTrack;
        setCurrentSample((ProfosDataSet) null);
        setCurrentTrack(attribute);
    }

    /**
     * Follows the same pattern as reloadTrack, but the plan is rebuilt over the current entries
     * between the clear and the reload, so the new plan uses the changed layer settings.
     */
    private void rebuildGrid() {
        Attribute attribute = currentTrack;
        setCurrentSample((ProfosDataSet) null);
        dataSet = new SchoolPlan(getGrid(), collection);
        setCurrentTrack(attribute);
    }

}
