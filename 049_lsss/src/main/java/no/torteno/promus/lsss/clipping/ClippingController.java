package no.torteno.promus.lsss.clipping;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.graphics.scene.PointSelector;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.tools.Holder;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.ValueEvent;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

/**
 * The PROMUS ping view's controller. A point picked in the 3D view becomes the grow point: the
 * beam of the selected ping nearest to it is set as the engine's fan pair, which the grow tool
 * grows from. It also holds the view's key toggles (S: use the school mask, D: detected bottom as
 * a surface) and whether the view is active (highlighting stored data while the pointer is on the
 * interpretation pane's Store button). The ping toolbar plays the pings of the chosen range
 * (the echogram's, the selected schools' or all PROMUS data) at a multiple of real time.
 */
public final class ClippingController implements PointSelector {

    final BooleanParameter shortcutSToggle = new BooleanParameter(new ParameterName("UseSchoolMask", "Use school mask"), false);
    final BooleanParameter shortcutDToggle = new BooleanParameter(new ParameterName("ShowBottomAsSurface"), true, "Show detected bottom as surface");

    /** Real time to animation speed factors the toolbar offers. */
    static final List<Number> SPEED_VALUES = List.of(1, 2, 5, 10, 20, 50, 100);

    final ChoiceParameter<Number> speed = new ChoiceParameter<>(new ParameterName("RealtimeFactor", "Realtime factor"), 10, "Realtime to animation speed", SPEED_VALUES);
    final ChoiceParameter<RangeKind> rangeSetting = new ChoiceParameter<>(new ParameterName("PlaybackRange", "Playback range"), RangeKind.ECHOGRAM_RANGE, RangeKind.values());
    final BooleanParameter loop = new BooleanParameter(new ParameterName("Loop"), false, "Play the range again from its start");
    final PingCursor pingCursor;
    final PingData pingData;
    final SchoolSelection schoolSelection;
    final Animation animation = new Animation();

    private final PromusEngine engine;
    private final ChangeSignal changed = new ChangeSignal();
    private final Holder<Vector3> point = new Holder<>();
    private boolean active;

    public ClippingController(PromusEngine engine) {
        this.engine = engine;
        this.pingCursor = new PingCursor(engine.getCursor());
        this.pingData = new PingData(engine);
        this.schoolSelection = () -> engine.getSchools().getSelectedSchools();
    }

    /**
     * The display the view shows the selected ping in: the D key's flag then sets whether it draws
     * the detected bottom as a surface.
     */
    public void attach(SurfaceView display) {
        display.showBottomAsSurface.setFlag(shortcutDToggle.isTrue());
        shortcutDToggle.changes().addListener(() -> display.showBottomAsSurface.setFlag(shortcutDToggle.isTrue()));
        animation.viewer = display.getScene();
    }

    /**
     * The pings the toolbar plays: those of the PROMUS data in the echogram's visible range, from
     * the first to the last ping of the selected schools, or all PROMUS data loaded.
     */
    PingRange getPlaybackRange() {
        return switch (rangeSetting.getValue()) {
            case ECHOGRAM_RANGE -> engine.getDepthEngine().getDataSource().toPrombeRange(engine.getLsss().getViewer().getVisibleRange());
            case SCHOOL_RANGE -> {
                PingRange range = PingRange.EMPTY;
                for (School school : schoolSelection.getSelected()) {
                    PingIndex start = school.getSourceData().start;
                    PingIndex end = school.getSourceData().end;
                    range = range.isEmpty() ? PingRange.ofUnsorted(start, end)
                            : PingRange.ofUnsorted(start.compareTo(range.start) < 0 ? start : range.start,
                                    end.compareTo(range.end) > 0 ? end : range.end);
                }
                yield range;
            }
            case PROMUS_RANGE -> pingData.getIndex().getRange();
        };
    }

    /** Fires the selected schools as the selection changes. */
    EventSource<Set<School>> getSchoolSelectionChanged() {
        return engine.getSchools().getSelectionChanged();
    }

    /**
     * The S key's flag: whether growing uses the school mask.
     */
    public BooleanParameter getSchoolMaskToggle() {
        return shortcutSToggle;
    }

    @Override
    public void setPoint(Vector3 point) {
        this.point.set(point);
    }

    /**
     * The grow point: the picked point, which {@link #update} hands on (the stress test sets it).
     */
    public Holder<Vector3> getGrowPoint() {
        return point;
    }

    /**
     * The picked point, in the selected ping's coordinates; null until one is picked.
     */
    @Nullable
    public Vector3 getPoint() {
        return point.get();
    }

    /**
     * Hands the picked point on as the fan pair of the selected ping's beam nearest to it (at the
     * point's range); nothing without a point, a selected ping or its sonar configuration.
     */
    @Override
    public void update() {
        Vector3 point = this.point.get();
        PingIndex index = engine.getCursor().getCurrentValue();
        Ping ping = index == null ? null : engine.getDepthEngine().getCalendar().getPing(index);
        EchoConfiguration echo = ping == null || ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
        if (point == null || echo == null) {
            return;
        }
        float range = point.length();
        int nearest = 1;
        float nearestDistance = Float.POSITIVE_INFINITY;
        for (int beam = 1; beam <= echo.getBeamCount(); beam++) {
            float distance = echo.getPosition(range, beam).subtract(point).length();
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = beam;
            }
        }
        engine.getFanSelection().setHorizontalFan(echo.columnOf(nearest));
        engine.getFanSelection().setVerticalFan(echo.rowOf(nearest));
        changed.fire();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            changed.fire();
        }
    }

    /**
     * While the colour bar's axis is selected (its Sv range being adjusted), the view draws in its
     * interacting (reduced-quality) mode, as while it is turned.
     */
    public void setSelected(boolean selected) {
        if (animation.viewer != null) {
            animation.viewer.updateRedrawFlag(selected || animation.running);
        }
    }

    /**
     * Fires when a grow point is handed on or the view turns active or inactive.
     */
    public ChangeSignal getChanged() {
        return changed;
    }

    /** The engine's selected ping as the toolbar moves it. */
    static final class PingCursor {
        private final DepthCursor cursor;

        PingCursor(DepthCursor cursor) {
            this.cursor = cursor;
        }

        @Nullable
        PingIndex getCurrent() {
            return cursor.getCurrentValue();
        }

        @Nullable
        Ping getPing() {
            return cursor.getCurrent();
        }

        /** Fires the selected ping, empty when none is selected. */
        ValueEvent<Optional<Ping>> getChanges() {
            return cursor.getSelected();
        }

        void setCurrent(@Nullable PingIndex ping) {
            cursor.select(ping);
        }

        void step(long count) {
            cursor.step(count);
        }
    }

    /** The PROMUS data loaded: its pings by number. */
    static final class PingData {
        private final PromusEngine engine;

        PingData(PromusEngine engine) {
            this.engine = engine;
        }

        PingList getIndex() {
            return new PingList(engine.getDepthEngine().getCalendar());
        }
    }

    /** A set's pings: its range and the index of each ping number. */
    record PingList(DataFileSet pings) {
        PingRange getRange() {
            return pings.getRange();
        }

        @Nullable
        PingIndex getPing(long pingNumber) {
            return pings.find(pingNumber);
        }
    }

    /** The schools selected in the interpretation pane. */
    interface SchoolSelection {
        java.util.Collection<School> getSelected();
    }

    /**
     * Fast playback draws the 3D view in its reduced-quality (interacting) mode while it runs.
     */
    static final class Animation {
        @Nullable
        private PromusViewer viewer;
        private boolean running;

        void setRunning(boolean running) {
            this.running = running;
        }

        void update() {
            if (viewer != null) {
                viewer.updateRedrawFlag(running);
            }
        }
    }
}
