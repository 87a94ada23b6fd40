/*
 * Shows which pings already have pelagic scatter records in the engine database (filled
 * rectangles). It also shows which pings are masked in the school model but not covered by those
 * records (hatched rectangles). When the show-stored-masking action is off, both lists are empty
 * and nothing is drawn. Recomputes on that toggle, echogram area changes, scatter store changes
 * and mask changes. Records become ping ranges through toPingRange, and ranges become full-height
 * rectangles through toRectangle.
 */
package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.overlays.MaskingDisplayOverlay;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.PromusDatabase;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.model.EngineState;
import no.torteno.promus.lsss.school.model.SchoolModel;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;

import org.jspecify.annotations.Nullable;

/**
 * To display which pings' phantom data have already been stored in the
 * database.
 */
public final class StoredMaskingOverlay extends BasePhantomOverlay {

    /**
     * Color of the stored and the hatched rectangles.
     */
    static final Color STORED_COLOR = MaskingDisplayOverlay.STORED_COLOR;
    
    /**
     * Database of the engine.
     */
    private final PromusDatabase database;

    /**
     * School model holding the masks.
     */
    private final SchoolModel maskStore;
    
    /**
     * State of the engine.
     */
    private final EngineState engineData;

    /**
     * Mark stored pings in the echogram.
     * 
     * @param moduleInfo overall info about the LSSS application
     * @param module echogram this overlay is bound to
     */
    public StoredMaskingOverlay(ModuleInfo<PromusPlugin> moduleInfo,
            BasePhantomEchogramModule module) {
        super(moduleInfo, module);
        
        PromusEngine engine = moduleInfo.plugin().getEngine();
        engineData = engine.getState();
        database = engine.getDatabase();
        maskStore = engine.getSchoolModel();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(
                getLSSS().getActions().showStoredMasking.getChangeManager(),
                getPhantomEchogramModule().getEchogramAreaChangeManager(),
                database.getScatterStore().getChangeManager(),
                maskStore.getMasks().getChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        List<Rectangle2D> stored = getStoredRects();
        List<Rectangle2D> hatched = getMaskRects();
        if (stored.isEmpty() && hatched.isEmpty()) return null;

        return new MaskDisplayData(stored, hatched);
    }

    /**
     * The range starts at the ping closest to the record's time and ends at start ping number plus
     * the record's ping count. Example: ping 500 with count 20 looks up ping number 520.
     */
    private PingRange toPingRange(Scatter3D model) {
        Instant first = DatabaseTime.toInstant(model);
        PingIndex entryIndex = engineData.getInterpretationSettings().getDataFileSet()
                .getClosestPingIndex(PingMapping.instantToTimeValue(first),
                        PingMapping.TIME);
        PingIndex exitIndex = engineData.getInterpretationSettings().getDataFileSet()
                .getPingIndexOrNullExcludingEnd(
                        entryIndex.getPingNumber() + model.getPingCount());

        // If that number has no ping, the range runs to the end of the whole data file set.
        if (exitIndex == null) {
            exitIndex = engineData.getInterpretationSettings().getDataFileSet().getTotalRange().end();
        }
        return PingRange.of(entryIndex, exitIndex);
    }

    private List<Rectangle2D> getStoredRects() {
        if (!getLSSS().getActions().showStoredMasking.get()) return List.of();

        List<Rectangle2D> stored = new ArrayList<>();

        for (var model : database.getScatterStore().getScatters().getByType()
                .get(ScatterType.PELAGIC)) {
            PingRange range = toPingRange(model);
            // Records outside the visible pings get no rectangle.
            if (!range.intersects(getPingSettings().getPingRange())) continue;
            stored.add(toRectangle(range));
        }
        return stored;
    }

    /**
     * x is clamped to [0, width], and y spans minZ to maxZ, so each rectangle covers the full
     * shown depth.
     */
    private Rectangle2D toRectangle(PingRange range) {
        float x0 = Math.max(getPingSettings().pingIndexToX(range.begin()), 0f);
        float x1 = Math.min(getPingSettings().pingIndexToX(range.end()),
                getWidth());
        float y0 = getZSettings().zToY(getZSettings().minZ.getFloatValue());
        float y1 = getZSettings().zToY(getZSettings().maxZ.getFloatValue());
        return new Rectangle2D.Float(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Union of all mask ranges minus the union of stored ranges. Example: a mask over 100–200 with
     * a record over 120–150 leaves the pieces before 120 and after 150.
     */
    private List<Rectangle2D> getMaskRects() {
        if (!getLSSS().getActions().showStoredMasking.get()) return List.of();

        RangeSet<PingIndex> filled = new ArrayRangeSet<>();
        for (var model : database.getScatterStore().getScatters().getByType()
                .get(ScatterType.PELAGIC)) {
            PingRange pr = toPingRange(model);
            // Empty record ranges are not added to the set.
            if (!pr.isEmpty()) filled.add(pr);
        }

        RangeSet<PingIndex> allMask = new ArrayRangeSet<>();
        for (var entry : maskStore.getMasks().getEntries()) {
            allMask.add(entry.range());
        }
        allMask.removeAll(filled);

        List<Rectangle2D> hatched = new ArrayList<>();
        // Remaining pieces are not filtered by visibility; toRectangle's x clamping limits them to
        // the view.
        for (Range<PingIndex> range : allMask) {
            hatched.add(
                    toRectangle(PingRange.of(range.begin(), range.end())));
        }
        return hatched;
    }
}
