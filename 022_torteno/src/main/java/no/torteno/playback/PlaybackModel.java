package no.torteno.playback;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.Colormaps;
import no.torteno.korona.view.map.MapLayer;
import no.torteno.korona.view.render.Camera;
import no.torteno.korona.view.render.ColormapRenderer;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.beam.preprocess.MedianBeamAlgorithm;
import no.torteno.beam.preprocess.MedianBeamThenPingAlgorithm;
import no.torteno.beam.preprocess.MedianPingToPingAlgorithm;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.PingPair;
import no.torteno.profos.model.TrackedTargetStore;
import no.torteno.sonar.data.model.DataCache;
import no.torteno.profos.model.data.ResultSource;
import no.torteno.school.SchoolSet;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.range.FloatInterval;

import org.jspecify.annotations.Nullable;

/**
 * The model shared by the playback views. Holds the {@link PingCache} of the
 * scene, the transducer settings, the per-channel selections and data caches, the
 * {@link Camera} with its {@link OmniScene} and {@link VerticalView} views, and the
 * current frame with its loaded layer. Changes of the scene, the current frame and
 * the loaded layer are published through event sources.
 */
public final class PlaybackModel {

    /**
     * Both colormaps are loaded once, at class initialization.
     */
    public static final Colormap SH80_PALETTE
            = Colormaps.load("SH80", "no/torteno/profos/resources/colors/sh80.txt");
    public static final Colormap JET_PALETTE
            = Colormaps.load("jet", "no/torteno/profos/resources/colors/jet.txt");

    private final PingLoader loader = new PingLoader();
    /**
     * Not final: setSceneData and rebuildScene replace the schedule but keep the same event hub.
     */
    private PingCache scene = new PingCache(new DataFileSet(), loader);
    private final ResultSource dataSource;
    private final ProfosTransducerSettings transducerSettings = new ProfosTransducerSettings();

    private final SchoolSet primarySelection = new SchoolSet();
    private final SchoolSet secondarySelection = new SchoolSet();
    private final DataCache primaryCache = new DataCache(BeamType.OMNI);
    private final DataCache secondaryCache = new DataCache(BeamType.VERTICAL);

    private final Camera camera = new Camera();
    private final OmniScene omniScene;
    private final VerticalView verticalView;
    private final EventSource<PingCache> sceneChanges = new EventSource<>();

    // the current frame and the layer loaded for it fire their own changes
    private final EventSource<Optional<DataEntry>> frameChanges = new EventSource<>();
    private final EventSource<Optional<PingPair>> activeLayerChanges = new EventSource<>();
    /**
     * The targets of the omni pings shown so far; cleared with the active layer.
     */
    private final TrackedTargetStore targetTrack = new TrackedTargetStore(BeamType.OMNI);

    private @Nullable DataEntry currentFrame;
    private @Nullable PingPair currentLayer;
    private final ExecutorService backgroundLoader = ThreadPools.TaskPool;
    private final AtomicInteger loadGeneration = new AtomicInteger();

    /**
     * @param dataSource the scene context of the model
     */
    public PlaybackModel(ResultSource dataSource) {
        this.dataSource = dataSource;
        activeLayerChanges.addListener(targetTrack::listen);

        // Each beam type's preprocessing gets a median over the beams, a median from ping to ping
        // over the scene's pings, and the two combined.
        MedianBeamAlgorithm primarySlotWatcher = new MedianBeamAlgorithm(transducerSettings);
        MedianPingToPingAlgorithm primaryFrameWatcher
                = new MedianPingToPingAlgorithm(this::getScene, transducerSettings);
        loader.getOmniBuffer().add(primarySlotWatcher);
        loader.getOmniBuffer().add(primaryFrameWatcher);
        loader.getOmniBuffer().add(new MedianBeamThenPingAlgorithm(primarySlotWatcher, primaryFrameWatcher));

        MedianBeamAlgorithm secondarySlotWatcher = new MedianBeamAlgorithm(transducerSettings);
        loader.getVerticalBuffer().add(secondarySlotWatcher);
        MedianPingToPingAlgorithm secondaryFrameWatcher
                = new MedianPingToPingAlgorithm(this::getScene, transducerSettings);
        // Only the vertical ping-to-ping median gets radius 1; the omni one keeps its default.
        secondaryFrameWatcher.radius.setValue(Optional.of(1));
        loader.getVerticalBuffer().add(secondaryFrameWatcher);
        loader.getVerticalBuffer().add(new MedianBeamThenPingAlgorithm(secondarySlotWatcher, secondaryFrameWatcher));

        // transducer changes: both preprocessing chains start over, then the current frame reloads
        transducerSettings.getSettings().addListener(_ -> {
            loader.getOmniBuffer().increment();
            loader.getVerticalBuffer().increment();
        });
        transducerSettings.getSettings().addListener(_ -> reloadCurrentFrame());

        // Any change on the hub rebuilds the schedule over the same slots and keeps the current
        // frame.
        loader.getEchoType().addListener(this::rebuildScene);

        // colormaps: the view starts on the SH80 colormap
        camera.setRenderer(new ColormapRenderer(camera.getPlot(), SH80_PALETTE));
        MapLayer wms = camera.getPlot().getMapLayer();
        wms.setXRange(FloatInterval.of(-100.0f, 0.0f));
        wms.setYRange(FloatInterval.of(-100.0f, 0.0f));

        // These views receive this model while it is still being constructed, so they are created
        // only after the fields above are set.
        omniScene = new OmniScene(this);
        verticalView = new VerticalView(this);
    }

    public PingLoader getLoader() {
        return loader;
    }

    public PingCache getScene() {
        return scene;
    }

    public DataFileSet getSceneData() {
        return scene.getDataSet();
    }

    /**
     * Sets a new scene: clears the active layer first, swaps the scene, makes the first
     * frame the current frame and refreshes the display options.
     *
     * @param frames the new scene
     */
    public void setSceneData(DataFileSet frames) {
        // Clearing bumps the load generation, which discards layer loads for the old scene. It
        // also clears the current frame, firing an empty frame and an empty layer.
        setCurrentLayer(null);  // clear the old layer first
        frames.reindex();
        scene = new PingCache(frames, loader);
        if (!frames.getFiles().isEmpty()) {
            // For an empty scene the current frame stays null from the clearing above, and no load
            // starts.
            setCurrentFrame(frames.getFiles().getFirst());
        }
        omniScene.notifySelection();
        // set the fix value again so its listeners see it on the new scene
        boolean fix = omniScene.trackingEnabled.getValue();
        omniScene.trackingEnabled.setValue(false);
        omniScene.trackingEnabled.setValue(fix);
        // Fired last, so listeners such as PlaybackPanel see the new slots and the new current
        // frame.
        sceneChanges.fire(scene);
    }

    public ResultSource getDataSource() {
        return dataSource;
    }

    public ProfosTransducerSettings getTransducerSettings() {
        return transducerSettings;
    }

    /**
     * @param channel the data channel of the selection
     * @return the selection of the given channel
     */
    public SchoolSet getSelection(BeamType channel) {
        // The switch covers both channels without a default, so a new BeamType value will not
        // compile here until it is handled.
        return switch (channel) {
            case OMNI -> primarySelection;
            case VERTICAL -> secondarySelection;
        };
    }

    public SchoolSet getPrimarySelection() {
        return primarySelection;
    }

    public SchoolSet getSecondarySelection() {
        return secondarySelection;
    }

    /**
     * @param channel the data channel of the cache
     * @return the data cache of the channel
     */
    public DataCache getCache(BeamType channel) {
        return switch (channel) {
            case OMNI -> primaryCache;
            case VERTICAL -> secondaryCache;
        };
    }

    public DataCache getPrimaryCache() {
        return primaryCache;
    }

    public DataCache getSecondaryCache() {
        return secondaryCache;
    }

    public TrackedTargetStore getTargetTrack() {
        return targetTrack;
    }

    public Camera getCamera() {
        return camera;
    }

    public OmniScene getOmniScene() {
        return omniScene;
    }

    public VerticalView getVerticalView() {
        return verticalView;
    }

    /**
     * Fired when a new scene is set.
     */
    public EventSource<PingCache> getSceneChanges() {
        return sceneChanges;
    }

    /**
     * Fired when the current frame key changes.
     */
    public EventSource<Optional<DataEntry>> getFrameChanges() {
        return frameChanges;
    }

    /**
     * Fired when the active layer changes, with an empty value when it is cleared.
     */
    public EventSource<Optional<PingPair>> getActiveLayerChanges() {
        return activeLayerChanges;
    }

    /**
     * @return the layer loaded for the current frame, or {@code null} while none is loaded
     */
    public @Nullable PingPair getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Delegates to the active layer.
     *
     * @return the data of the active layer, or {@code null} without one
     */
    public @Nullable Ping getCurrentLayerData() {
        return currentLayer != null ? currentLayer.getPrimary() : null;
    }

    public @Nullable DataEntry getCurrentFrame() {
        return currentFrame;
    }

    /**
     * @return the key of the active layer's data, or null while no layer is loaded
     */
    public @Nullable DataEntry getCurrentLayerFrame() {
        Ping layerData = getCurrentLayerData();
        return (layerData != null) ? layerData.getEntry() : null;
    }

    /**
     * @return the key of the active layer's geometry, or null without one
     */
    @Nullable DataEntry getInitialFrame() {
        if (currentLayer == null) {
            return null;
        }
        Ping geometry = currentLayer.getOther();
        return (geometry != null) ? geometry.getEntry() : null;
    }

    /**
     * Sets the active layer and its frame, discarding the results of loads in progress.
     *
     * @param layer the new layer, or null to clear the active layer
     */
    void setCurrentLayer(@Nullable PingPair layer) {
        // This increment invalidates pending loads; setCurrentFrame with a frame also does.
        loadGeneration.incrementAndGet();  // loads started before this are discarded
        // The current frame follows the layer's entry key, or becomes null when the layer is
        // cleared.
        updateCurrentFrame(layer != null ? layer.getPrimary().getEntry() : null);  // and the frame
        updateCurrentLayer(layer);
    }

    /**
     * Also called directly by the frame watchers, without the generation check. The event fires
     * even when the layer is unchanged.
     */
    private void updateCurrentLayer(@Nullable PingPair layer) {
        currentLayer = layer;
        activeLayerChanges.fire(Optional.ofNullable(layer));  // it may be empty (optional)
    }

    /**
     * Sets the current frame, loading its layer on a background thread.
     *
     * @param frame the frame to show, or null to show none
     */
    public void setCurrentFrame(@Nullable DataEntry frame) {
        if (frame != null) {
            // The generation is captured on the calling thread, before submit, so a
            // setCurrentLayer or setCurrentFrame call made while the frame loads causes the result
            // to be dropped.
            int generation = loadGeneration.incrementAndGet();
            backgroundLoader.submit(() -> {
                PingPair loaded = getScene().getPingPair(frame);
                loaded.loadFrames();
                // The layer is applied on the Swing event thread, like the rest of the model's
                // state changes from the UI.
                SwingUtilities.invokeLater(() -> {
                    if (generation == loadGeneration.get()) {
                        updateCurrentLayer(loaded);
                    }
                });
            });
        }
        // The frame is set at once, before its layer loads. Until then getCurrentFrame and
        // getCurrentLayerFrame can differ.
        updateCurrentFrame(frame);
    }

    /**
     * Assigns the current frame and notifies only on changes of the value.
     */
    private void updateCurrentFrame(@Nullable DataEntry frame) {
        // Null-safe: null to null is also unchanged and fires nothing.
        if (Objects.equals(currentFrame, frame)) {
            return;  // unchanged: no event
        }
        currentFrame = frame;
        frameChanges.fire(Optional.ofNullable(frame));  // the frame may be empty (optional)
    }

    /**
     * Reloads the current frame: clears the active layer first, then loads the frame
     * again.
     */
    void reloadCurrentFrame() {
        // Saved first, because setCurrentLayer(null) sets the current frame to null.
        DataEntry frame = currentFrame;
        setCurrentLayer(null);
        setCurrentFrame(frame);
    }

    /**
     * Rebuilds the scene over the event hub, preserving the current frame.
     */
    private void rebuildScene() {
        // Saved first, for the same reason as in reloadCurrentFrame.
        DataEntry frame = currentFrame;
        setCurrentLayer(null);
        // The slots are read from the old schedule before it is replaced.
        scene = new PingCache(getSceneData(), loader);
        setCurrentFrame(frame);
    }
}
