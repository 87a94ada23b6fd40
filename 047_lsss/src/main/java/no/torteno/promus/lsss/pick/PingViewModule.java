/*
 * Drives a 3D pick view of the current ping and the selected schools. Settings and service
 * notifications funnel into refresh(), which clears the scene groups and rebuilds them from the
 * echogram's current ping. applyData places the model and camera for that ping through a
 * PingMapper, which in fix mode stays anchored to the first ping seen. start() creates the ping
 * envelope and the color layer that refresh and several listeners read through their holders, so
 * it has to run before them. The setting subclasses hold this module as owner and push their
 * values into the scene or into every VisualizationPanel in presenters.
 */
package no.torteno.promus.lsss.pick;

import com.google.common.collect.ImmutableList;
import com.jogamp.opengl.GLContext;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import no.torteno.korona.data.ping.CurrentPing;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.korona.data.util.PingGeometry;
import no.torteno.korona.data.util.mapping.CalendarPingMapper;
import no.torteno.korona.data.util.mapping.PingMapper;
import no.torteno.korona.graphics.ColorGraphic;
import no.torteno.korona.graphics.Graphic;
import no.torteno.lsss.module.ModuleContext;
import no.torteno.lsss.module.PluginModule;
import no.torteno.lsss.ui.layout.Panels;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.school.PingView;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.model.school.SchoolProgress;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.project.render.AlphaCurve;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.project.render.ScatterRenderer;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.view.RayProbeView;
import no.torteno.promus.lsss.view.fan.FanCutoffSettings;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.scene.PingBounds;
import no.torteno.promus.scene.PingBoundsCalculator;
import no.torteno.promus.scene.PingPositionCalculator;
import no.torteno.promus.scene.ProfileCalculator;
import no.torteno.tools.Holder;
import no.torteno.tools.event.Binder;
import no.torteno.tools.event.EventCallback;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.gl.GLContexts;
import no.torteno.tools.gl.LineRenderer;
import no.torteno.tools.gl.scene.SceneElement;
import no.torteno.tools.gl.scene.SceneGroup;
import no.torteno.tools.gl.scene.SceneGroupList;
import no.torteno.tools.math.geom.Position;
import no.torteno.tools.math.geom.Transform;
import no.torteno.tools.position.PositionSource;
import no.torteno.tools.range.Interval;
import no.torteno.tools.setting.BooleanSetting;
import no.torteno.tools.setting.ChoiceSetting;
import no.torteno.tools.setting.ColumnGroup;
import no.torteno.tools.setting.Constraints;
import no.torteno.tools.setting.FloatSetting;
import no.torteno.tools.setting.IntSetting;
import no.torteno.tools.setting.SettingName;
import no.torteno.tools.setting.SettingSeparator;
import no.torteno.tools.setting.StyleModel;
import no.torteno.tools.setting.ValueModel;
import no.torteno.tools.setting.ui.SettingsPanel;
import no.torteno.tools.setting.ui.StyleEditor;
import no.torteno.tools.ui.Bindings;
import no.torteno.tools.ui.PresenterList;

import org.jetbrains.annotations.Nullable;

public class PingViewModule extends PluginModule {

    /**
     * The factory builds each VisualizationPanel with this module as its owner; the setting
     * classes and the listeners reach the panels through this list.
     */
    final PresenterList<VisualizationPanel> presenters = new PresenterList(() -> new VisualizationPanel(this));
    /**
     * Shared project state from PromusModule; the constructor takes the eight service fields that
     * follow from it.
     */
    final ProjectContext services;
    final SampleSelector echogramSource;
    final SessionController dataRanges;
    final SchoolManager surveyModel;
    final ExclusionRanges exclusions;
    final ScatterRenderer scatterRenderer;
    final RenderContext renderContext;
    final CalibrationCache calibrationCache;
    final ScatterStorer scatterStorer;
    private final PingView pingView;
    /**
     * Defaults to 0.25 and is constrained to 0..1. MaxOpacitySetting passes changes to every
     * panel, and the constructor binds this setting to the render context's alpha source.
     */
    public final FloatSetting maxOpacity = new MaxOpacitySetting(
            this,
            new SettingName("MaxAlpha", "Max opacity"),
            0.25f, ColumnGroup.COLOR,
            "The maximum value of the opacity curve in the PROMUS colorbar",
            Constraints.between(0f, 1f)
    );
    public final SettingSeparator displayGroup = SettingSeparator.create();
    public final BooleanSetting showPingData = new PingDataSetting(this, new SettingName("Ping data", "Ping data"), true, "Display the ping data");
    public final BooleanSetting showBottom = new BottomSetting(this, new SettingName("Bottom"), true, "Display bottom");
    public final BooleanSetting useSchoolMask = new SchoolMaskSetting(this, new SettingName("UseSchoolMask", "Use school mask"), false, "Show only data inside school");
    public final BooleanSetting showGrowDepth = new GrowDepthSetting(this, new SettingName("ShowGrowDepth", "Show grow depth"), false, "Show min and max grow depth");
    public final BooleanSetting largeGrowPoint = new BooleanSetting(new SettingName("LargeGrowPoint", "Large grow point"), true, "Size of grow point");
    public final BooleanSetting displayAxes = new AxesSetting(this, new SettingName("DisplayAxes", "Display axes"), true, "Display coordinate axes");
    public final BooleanSetting showOutline = new OutlineSetting(this, new SettingName("ShowOutline", "Show ping outline"), true, "Display ping outline");
    public final BooleanSetting showSliceIndicator = new SliceIndicatorSetting(this, new SettingName("ShowSliceIndicator", "Show slice indicator"), true, "Show slice indicator");
    public final SettingSeparator overlayGroup = SettingSeparator.create();
    private static final String ECHOGRAM_RANGE_LABEL = "Echogram range";
    private static final String GROWN_SCHOOL_RANGE_LABEL = "Grown school range";
    private static final String ENTIRE_PROMUS_RANGE_LABEL = "Entire PROMUS range";
    /**
     * selectedRange switches on these same constants, so a new option needs a new case there;
     * otherwise that option yields PingRange.EMPTY.
     */
    private static final ImmutableList<String> RANGE_OPTIONS = ImmutableList.of(
            ECHOGRAM_RANGE_LABEL,
            GROWN_SCHOOL_RANGE_LABEL,
            ENTIRE_PROMUS_RANGE_LABEL);
    /**
     * Defaults to the grown school range; selectedRange turns the chosen label into start and stop
     * pings.
     */
    public final ChoiceSetting<String> animationRange = new AnimationRangeSetting(
            this,
            new SettingName("AnimationRange", "Animation range"),
            GROWN_SCHOOL_RANGE_LABEL,
            "Where to find the start and stop pings for ping animation",
            RANGE_OPTIONS);
    public final BooleanSetting loopAnimation = new BooleanSetting(new SettingName("LoopAnimation", "Loop animation"), false, "Loop the ping animation");
    /**
     * Choices for realtimeFactor, from 0.01 to 999, mixing boxed Float and Integer values. The
     * default 1 boxes to Integer, matching the Integer 1 in this array rather than a Float.
     */
    static final Number[] REALTIME_FACTORS = new Number[]{0.01f, 0.02f, 0.03f, 0.06f, 0.12f, 0.25f, 0.33f, 0.5f, 0.67f, 1, 1.5f, 2, 3, 4, 6, 10, 15, 20, 25, 50, 60, 75, 100, 150, 200, 250, 300, 400, 500, 600, 750, 999};
    public final ChoiceSetting<Number> realtimeFactor = new RealtimeFactorSetting(
            this,
            new SettingName("RealtimeAnimationFactor", "Realtime factor for animation"),
            1, "Realtime factor for ping animation",
            REALTIME_FACTORS
    );
    public final SettingSeparator animationGroup = SettingSeparator.create();
    /**
     * At least 5 and 50 by default; TickIntervalSetting copies each change to the scene axes.
     */
    public final FloatSetting tickInterval = new TickIntervalSetting(
            this, new SettingName("Tick interval", "Tick interval"),
            50f, ColumnGroup.AXES, "",
            Constraints.atLeast(5f));
    /**
     * Has no bounds constraint, unlike tickInterval; AxisLengthSetting copies each change to the
     * scene axes.
     */
    public final FloatSetting axisLength = new AxisLengthSetting(
            this, new SettingName("Axis length", "Axis length"),
            400f, ColumnGroup.AXES, "");
    /**
     * Half-length in pings, 150 by default and constrained to at least 0. SurveyLineLengthSetting
     * uses it only in fix mode, to rebuild surveyLine.
     */
    public final IntSetting surveyLineLength = new SurveyLineLengthSetting(
            this, new SettingName("SurveyLineLength", "Survey line half-length"),
            150, ColumnGroup.SURVEY,
            "Half-length (in number of pings) of the survey line placed around the current ping in fix mode",
            Constraints.atLeast(0));
    /**
     * Both cutoffs are constrained to 0..20; the high end defaults to 18 and the low end to 0.
     */
    public final IntSetting highFanCutoff = new HighFanCutoffSetting(
            this, new SettingName("HighFanNumberCutoff", "High fan number cutoff"),
            18, ColumnGroup.FAN,
            "Highest fan number used in visualization",
            Constraints.between(0, 20));
    public final IntSetting lowFanCutoff = new LowFanCutoffSetting(
            this, new SettingName("LowFanNumberCutoff", "Low fan number cutoff"),
            0, ColumnGroup.FAN,
            "Lowest fan number used in visualization",
            Constraints.between(0, 20));
    /**
     * Null until the first applyData call; SurveyLineLengthSetting reads it directly.
     */
    @Nullable
    CurrentPing currentData;
    /**
     * Starts with a null position source. setCurrentData replaces it with a mapper anchored on a
     * ping, and applyData and buildGeometry take every transform from it.
     */
    PingMapper mapper;
    /**
     * Draws the survey line points set by SurveyLineLengthSetting; start() adds it to the scene
     * renderers.
     */
    final LineRenderer renderer = new LineRenderer();
    /**
     * Built only in fix mode, when surveyLineLength changes.
     */
    @Nullable
    PingSampler surveyLine;
    /**
     * Geometry for the current school only
     */
    private final SceneGroup mainGeometry = new SceneGroup();
    /**
     * Geometry for the per-ping aspect shapes of the current school
     */
    private final SceneGroup aspectGeometry = new SceneGroup();
    /**
     * Geometry for the calibration, rebuilt on each calibration change and each ping
     */
    private final SceneGroup calibrationGeometry = new SceneGroup();
    /**
     * Geometry for other selected schools
     */
    private final SceneGroupList otherSurveyGeometry = new SceneGroupList();
    /**
     * GL2 context handed to the scene in start() and destroyed in release().
     */
    private final GLContext glContext = GLContexts.create("GL2");
    /**
     * Heap buffer with a backing array, so updateColorBuffer can fill it through array(). Its 1024
     * entries set how many color steps applyOpacity computes.
     */
    private final IntBuffer pixelBuffer = IntBuffer.allocate(1024);
    /**
     * Owns the viewport returned by getScene(); every scene access in this class goes through it.
     */
    final PickTool sceneHolder = new PickTool();
    /**
     * Makes sure the view is reset only once, on the first refresh with data.
     */
    private boolean needsInit = true;
    /**
     * Single deferred refresh listener, shared by every notifier that only needs a full rebuild.
     */
    private final Listener refreshTask = deferred(this::refresh);
    /**
     * Empty until start() creates the RayProbeView; refresh and bindListeners call get() on it.
     */
    final Holder<RayProbeView> pingEnvelope = new Holder<>();
    /**
     * Enabled only through setFixMode; refresh updates it only while it is enabled.
     */
    private final GridLayer gradient;
    final ShellOverlay markers = new ShellOverlay();
    /**
     * Filled in start() with a ShadedBox over the fan-settings profile; the first listener in
     * bindListeners and refresh both read it.
     */
    final Holder<ShadedBox> colorLayer = new Holder<>();
    /**
     * Read through isFixMode by applyData, buildGeometry and SurveyLineLengthSetting.
     */
    private boolean fixMode;
    private boolean gridMode;

    /**
     * Pulls every service from PromusModule's state, so that module has to be reachable through
     * getModule when this one is built.
     */
    public PingViewModule(ModuleContext context) {
        super(context);
        services = getModule(PromusModule.class).getState();
        calibrationCache = services.getCalibration();
        renderContext = services.getReportWriter();
        dataRanges = services.getSchoolLookup();
        echogramSource = services.getGradeLookup();
        surveyModel = services.getSchools();
        exclusions = services.getMatcher();
        scatterRenderer = services.getReportBuilder();
        scatterStorer = services.getExporter();
        gradient = new GridLayer(services.getRegistry());
        pingView = new PingView(echogramSource, renderContext);
        // Until a ping arrives the mapper has no position source; the cast selects the constructor
        // overload that takes a PositionSource.
        mapper = new CalendarPingMapper(dataRanges.getCalendar(), (PositionSource) null);
        // Connects the render context's alpha source with the maxOpacity setting.
        Bindings.bind(renderContext.getAlphaSource(), (ValueModel) maxOpacity);
    }

    @Override
    protected void bindListeners(Binder binder) {
        // The fan cutoff settings come from a peer module and are looked up each time they are
        // needed, rather than kept in a field.
        var fanSettings = getPeers().get(FanCutoffSettings.class);
        // Re-fits both profiles to the current ping when the ping, the fan settings, the school
        // selection or the timeline change. The ping's width and bounds go to the fan-settings
        // profile and to the scene profile alike. The color layer range is updated even with no
        // current ping, from whatever low and high the fan profile holds.
        binder.bindAll(deferred(() -> {
                    final CurrentPing current = echogramSource.getCurrent();
                    if (current != null) {
                        float pingWidth = PingGeometry.width(current);
                        fanSettings.getProfile().setWidth(pingWidth);
                        PingBounds pingBounds = PingBoundsCalculator.calculate(current);
                        // Bounds arrive as doubles and are narrowed to float for both profiles.
                        fanSettings.getProfile().setBounds((float)pingBounds.x1, (float)pingBounds.y1, (float)pingBounds.x2, (float)pingBounds.y2);
                        getScene().getProfile().setWidth(pingWidth);
                        getScene().getProfile().setBounds((float)pingBounds.x1, (float)pingBounds.y1, (float)pingBounds.x2, (float)pingBounds.y2);
                    }
                    colorLayer.get().setRange(fanSettings.getProfile().getLow(), fanSettings.getProfile().getHigh());
                }),
                new Notifier[]{echogramSource.getSelection(),
                        fanSettings.getChanged(), surveyModel.getSelectionChanged(), dataRanges.getTimeline().getChanged()}
        );
        // A timeline change resets every panel's toolbar.
        binder.bind(dataRanges.getTimeline().getChanged(), (Listener) () -> presenters.forEach((VisualizationPanel v) -> v.resetToolbar()));
        binder.bindEvent(surveyModel.getSchoolChanged(), (EventCallback) event -> {
            SchoolProgress progress = (SchoolProgress) event;
            // && binds tighter than ||, so this refreshes when progress reaches 100, or when
            // aspects reach 100 while progress is still 0. For example, progress 40 with aspects
            // at 100 does not refresh.
            if (progress.getProgressPercent() == 100 || progress.getAspectPercent() == 100 && progress.getProgressPercent() == 0) {
                refreshTask.listen();
            }
        });
        // Selection changes update each panel's edit state before the rebuild is scheduled.
        binder.bind(surveyModel.getSelectionChanged(), () -> {
            presenters.forEach((VisualizationPanel v) -> v.updateEditState());
            refreshTask.listen();
        });
        // The exclude state follows both exclusion edits and the echogram selection.
        binder.bindAll(presenters.asListener((VisualizationPanel v) -> v.updateExcludeState()), new Notifier[]{exclusions.getChanged(), echogramSource.getSelection()});
        // Color changes only rebuild the color table, not the scene.
        binder.bind(renderContext.getChanged(), deferred(this::updateColorBuffer));
        // Renderer output, fan cutoff and label changes each need a full rebuild.
        binder.bindAll(refreshTask, new Notifier[]{scatterRenderer.getChanged(), fanSettings.getChanged(), fanSettings.getLabelChanged()});
        var aspects = surveyModel.getReferenceHolder();
        // Every sample aspect and ping aspect group triggers a rebuild when it changes; the groups
        // are bound as they stand when bindListeners runs.
        for (RendererGroup parent : aspects.getSampleAspects()) {
            binder.bind(parent.getChanged(), refreshTask);
        }
        for (StatefulGroup parent : aspects.getPingAspects()) {
            binder.bind(parent.getChanged(), refreshTask);
        }
        // pingEnvelope is only set in start(), so this binding depends on start() having run
        // first.
        binder.bind(pingEnvelope.get().getChanged(), refreshTask);
        // Label changes only rewrite the label text, without a rebuild.
        binder.bind(fanSettings.getLabelChanged(), deferred(this::refreshLabel));
        // Each calibration change replaces the calibration element with one built from the current
        // calibration, then redraws immediately.
        binder.bind(calibrationCache.getChanged(), deferred(() -> {
            calibrationGeometry.clear();
            calibrationGeometry.add(calibrationCache.getCurrent().createElement(null));
            refresh();
        }));
    }

    @Override
    public void start() {
        super.start();
        // Initialization comes first and gives the scene the scatter renderer's float and byte
        // outputs and the GL context.
        getScene().initialize(scatterRenderer.getFloatOutput(), scatterRenderer.getByteOutput(), glContext);
        var fanSettings = getPeers().get(FanCutoffSettings.class);
        // The survey line and the school groups are scene renderers; the other groups below hang
        // under the root instead.
        getScene().getRenderers().add(renderer);
        getScene().getRenderers().add(mainGeometry);
        getScene().getRenderers().add(otherSurveyGeometry);
        // Takes the scene profile and the GrowController peer. refresh reads it, so it is set
        // before the first refresh below.
        pingEnvelope.set(new RayProbeView(surveyModel, getPeers().get(GrowController.class), echogramSource, getScene().getProfile(), true));
        getScene().getFloor().set(calibrationCache.getCurrent().createFloor());
        // The calibration element starts without a ping; applyData and the calibration listener
        // replace it later.
        calibrationGeometry.add(calibrationCache.getCurrent().createElement(null));
        getScene().getRoot().add(calibrationGeometry);
        getScene().getRoot().add(pingEnvelope.get());
        // Built over the fan-settings profile; it has to exist before the refresh() below, which
        // calls update on it.
        colorLayer.set(new ShadedBox(
                fanSettings.getProfile(),
                false,
                new Position(1, 0, 0)));
        getScene().getRoot().add(colorLayer.get());
        var pointMarker = new PointMarker(this, fanSettings, echogramSource);
        getScene().getRoot().add(pointMarker);
        getScene().getRoot().add(gradient);
        getScene().getRoot().add(markers);
        getScene().getRoot().add(aspectGeometry);
        // First rebuild; with a current ping, it also resets the view once through needsInit.
        refresh();
        // Fills the color table before any render context change arrives.
        updateColorBuffer();
        // Applies the current school-mask value to the profiles and panels at startup.
        setPingVisible(useSchoolMask.getValue());
        var bindings = services.getKeyBindings();
        // Pressing Delete in the view runs the shared delete-schools action.
        bindings.actionsFor(getViewComponent())
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                List.of(bindings.deleteSchoolsAction));
    }

    /**
     * The flag switches masking on for both the scene profile and the fan-settings profile, puts
     * the fan settings into mask mode and enables each panel's toolbar apply action; true means
     * masked.
     */
    private void setPingVisible(boolean visible) {
        getScene().getProfile().setMasked(visible);
        presenters.forEach((VisualizationPanel v) -> v.setToolbarApplyEnabled(visible));
        var fanSettings = getPeers().get(FanCutoffSettings.class);
        fanSettings.getProfile().setMasked(visible);
        fanSettings.setMaskMode(visible);
    }

    private void refreshLabel() {
        final CurrentPing current = echogramSource.getCurrent();
        var fanSettings = getPeers().get(FanCutoffSettings.class);

        // current is passed to getLabel even when it is null, and the resulting label goes to
        // every panel.
        String label = fanSettings.getLabel(current);
        presenters.forEach((VisualizationPanel v) -> v.setLabelText(label));
    }

    /**
     * Toggles the grid layer and the flag returned by isFixMode, then redraws.
     */
    public void setFixMode(boolean fixMode) {
        setInFixMode(fixMode);
        gradient.setEnabled(fixMode);
        refresh();
    }

    public void release() {
        // Destroys the GL context created with the module, then resets each panel's toolbar.
        glContext.destroy();
        presenters.forEach((VisualizationPanel v) -> v.resetToolbar());
    }

    /**
     * Creates controls for this module.
     *
     * @return main controls panel
     */
    public JComponent createControls() {
        // The module settings are copied, so adding the trailing separator leaves the list from
        // getSettings() unchanged.
        var settings = new ArrayList<>(getSettings());
        settings.add(SettingSeparator.create());
        var panel = new SettingsPanel(settings);
        panel.getOptions().setCompact(true);
        var aspects = surveyModel.getReferenceHolder();
        var styleModel = new StyleModel(aspects.getAspects(), aspects.getSampleGroups());
        var view = new StyleEditor(styleModel);
        // Settings panel on top, a 20-pixel gap, then the style editor over the school manager's
        // aspects and sample groups.
        return Panels.stack(new Component[]{
                panel.getComponent(),
                Box.createVerticalStrut(20),
                view.getComponent()
        });
    }

    protected PresenterList<VisualizationPanel> getPresenters() {
        return presenters;
    }

    public GLContext getGlContext() {
        return glContext;
    }

    public ProfileCalculator getScene() {
        return sceneHolder.getViewport();
    }

    /**
     * Does nothing unless the graphic is a ColorGraphic. Otherwise applyOpacity writes straight
     * into pixelBuffer's backing array, and the whole buffer goes to the scene.
     */
    private void updateColorBuffer() {
        final Graphic graphics = renderContext.getGraphics();
        if (graphics instanceof ColorGraphic) {
            applyOpacity((ColorGraphic) graphics,
                    renderContext.getAlphaCurve(),
                    pixelBuffer.array());
            getScene().setColors(pixelBuffer);
        }
    }

    /**
     * Applies the current opacity curve. Sets the alpha values accordingly.
     *
     * @param graphics a graphic object with data and colours present;
     * {@link ColorGraphic#fillColors(int[], boolean)} is called with the provided
     * values.
     * @param curve an opacity curve
     * @param output a buffer to store the result (0xAARRGGBB)
     */
    public static void applyOpacity(ColorGraphic graphics, AlphaCurve curve, int[] output) {
        // RGB comes from the graphic; any alpha it wrote is replaced below.
        graphics.fillColors(output, false);
        // stepSize spreads output.length entries over the scale; value walks up from the scale's
        // lower bound by one step per entry.
        float stepSize = graphics.stepSize(output.length);
        float value = graphics.getColorMap().getScale().getBounds().min;
        var range = graphics.getColorMap().getScale().getVisibleRange();
        for (int i = 0; i < output.length; ++i) {
            // Keeps the low 24 RGB bits and puts an 8-bit alpha into the top byte.
            int colors = output[i] & 0xFFFFFF;
            // Entries outside the visible range get alpha 0. Inside it, a curve value of 0.25
            // gives round(63.75) = 64, stored as 0x40 in the top byte.
            output[i] = colors | (range.contains(value)
                    ? Math.round(255 * curve.valueAt(value)) << 24
                    : 0);
            value += stepSize;
        }
    }

    private void setInFixMode(boolean fixMode) {
        this.fixMode = fixMode;
    }

    /**
     * Sets whether grid mode is on.
     *
     * @param gridMode the new grid mode
     */
    final void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    final boolean isFixMode() {
        return fixMode;
    }

    final boolean isGridMode() {
        return gridMode;
    }

    private void setCurrentData(CurrentPing data) {
        // Replaces the mapper with one anchored on the given ping, so every transform taken from
        // mapper is relative to that ping.
        this.currentData = data;
        mapper = new CalendarPingMapper(dataRanges.getCalendar(), data);
    }

    /**
     * In fix mode currentData is set only once, by the first ping, so the mapper stays anchored to
     * that ping. Otherwise it moves with every ping. The calibration element is rebuilt for the ping
     * on each call.
     */
    private void applyData(CurrentPing data) {
        calibrationGeometry.clear();
        calibrationGeometry.add(calibrationCache.getCurrent().createElement(data));
        // The fan-settings profile origin becomes the camera target below.
        var origin = getPeers().get(FanCutoffSettings.class).getProfile().getOrigin();
        // The first ping seen anchors the mapper, in both modes.
        if (currentData == null) {
            setCurrentData(data);
        }
        Transform from = mapper.getOriginTransform(data);
        final Transform to = mapper.getPingTransform(data);
        // Maps origin-frame geometry into the ping frame: the inverse of the ping transform times
        // the origin transform.
        getScene().getModelTransform().set(to.inverse().multiply(from));
        if (isFixMode()) {
            // In fix mode the camera follows the ping transform and the tilt is zeroed.
            getScene().getCameraTransform().set(to);
            getScene().setTilt(0);
        } else {
            setCurrentData(data);
            // Otherwise the camera is fitted to the whole root group and tilted to 90 minus the
            // model tilt angle; a tilt angle of 30 gives 60.
            Transform geometry = ProfileCalculator.fitTransform(getScene().getRoot(), getScene().getCameraTransform()).inverse();
            getScene().getCameraTransform().set(geometry);
            getScene().setTilt(90 - services.getModel().tiltAngle.getValue());
        }
        getScene().setTarget(origin);
        float pingWidth = PingGeometry.width(data);

        // Camera distance is half the ping width divided by the tangent of half the field of view
        // in degrees; a width of 100 and a field of view of 90 give 50.
        float depth = (float) (pingWidth / Math.tan(Math.toRadians(getScene().getCamera().getFieldOfView() * 0.5))) * 0.5f;
        // The eye sits half a width toward negative x and depth back along negative z.
        getScene().setEye(new Position(-pingWidth / 2, 0, -depth));
    }

    /**
     * Returns a transformation that places the school at its measured
     * location, relative to the current ping when not in fix mode.
     *
     * @param school the school to place
     * @return the transformation
     */
    private Transform buildGeometry(School school) {
        TimeSlot slot = school.getMeasurement();
        // The school's base transform starts from the mapper's position for its measured time
        // slot.
        var home = mapper.positionOf(slot, 0);
        Transform geometry = new Transform(home);
        // Outside fix mode, the inverse current-ping transform is applied after the school
        // placement, so the school moves with the viewed ping; in fix mode it stays in the
        // anchored frame.
        if (!isFixMode() && currentData != null) {
            var calc = new PingPositionCalculator(mapper, calibrationCache.getCurrent());
            var ping = calc.pingTransform(currentData);
            geometry = ping.inverse().multiply(geometry);
        }
        return geometry;
    }

    final void refresh() {
        final CurrentPing current = echogramSource.getCurrent();
        // Rebuilds everything at once, instead of maintaining a set of
        // geometries for each school.
        aspectGeometry.clear();
        mainGeometry.clear();
        otherSurveyGeometry.clear();
        // With no current ping the groups stay empty, but the scene, the label and the panels
        // below are still updated with null.
        if (current != null) {
            applyData(current);
            // The grid uses its own mapper anchored on the current ping, so its level is relative
            // to that ping even in fix mode.
            if (gradient.isEnabled()) {
                CalendarPingMapper ranges = new CalendarPingMapper(dataRanges.getCalendar(), current);
                PingPositionCalculator calc = new PingPositionCalculator(ranges, calibrationCache.getCurrent());
                var level = calc.levelTransform(current);
                gradient.update(current, level.getTranslation());
            }
            markers.update(current);
            colorLayer.get().update(current);
            pingEnvelope.get().update(current, services);
            if (needsInit) {
                getScene().resetView();
                needsInit = false;
            }
            School selected = surveyModel.getSelectedSchool();
            if (selected != null) {
                // The selected school's shapes share one transform through mainGeometry; the
                // per-ping aspect shapes go to aspectGeometry, which gets no transform here.
                mainGeometry.setTransform(buildGeometry(selected));

                // Sections exist only for pings the school has an entry for; other pings add no
                // per-ping shapes.
                var pingData = selected.getEntryFor(current.getPing());
                if (pingData != null) {
                    for (StatefulSection section : pingData.getSections()) {
                        addIfPresent(aspectGeometry, section.getOutput().getAspectShape());
                        addIfPresent(mainGeometry, section.getOutput().getShape());
                    }
                }
                // Renderer shapes are added whatever the current ping is.
                for (Renderer renderSnapshot : selected.getProcessorContext().getRenderers()) {
                    addIfPresent(mainGeometry, renderSnapshot.getOutput().getShape());
                }
                pingView.setSelection(selected);
            }
            // Each other selected school gets its own group and transform; the selected school is
            // skipped by equals.
            for (School school : surveyModel.getSelectedSchools()) {
                if (!school.equals(selected)) {
                    var geometry = new SceneGroup();
                    geometry.setTransform(buildGeometry(school));
                    otherSurveyGeometry.add(geometry);
                    for (Renderer renderSnapshot : school.getProcessorContext().getRenderers()) {
                        addIfPresent(geometry, renderSnapshot.getOutput().getShape());
                    }
                    pingView.setSelection(school);
                }
            }
        }
        // Runs even without a ping, so the scene and the panels are handed null along with the
        // empty groups.
        getScene().setCurrent(current);
        refreshLabel();
        presenters.forEach((VisualizationPanel v) -> v.updateVisualizationState());
        presenters.forEach((VisualizationPanel v) -> v.setCurrentPing(current));
    }

    private static void addIfPresent(SceneGroup geometry, @Nullable SceneElement element) {
        if (element != null) {
            geometry.add(element);
        }
    }

    PingRange selectedRange() {
        // Maps the animationRange label to start and stop pings; an unmatched label, or a
        // grown-school choice with no school selected, gives PingRange.EMPTY.
        switch (animationRange.getSelected()) {
            case GROWN_SCHOOL_RANGE_LABEL -> {
                var school = surveyModel.getSelectedSchool();
                return school == null
                        ? PingRange.EMPTY
                        : school.getCurrentTotals();
            }
            case ECHOGRAM_RANGE_LABEL -> {
                var query = getApplication().getEchogram().getVisibleRange();
                // The visible echogram range is converted to pings through the session config.
                return dataRanges.getConfig().toPingRange((Interval) query);
            }
            case ENTIRE_PROMUS_RANGE_LABEL -> {
                return dataRanges.getCalendar().getFullRange();
            }
        }
        return PingRange.EMPTY;
    }
}
