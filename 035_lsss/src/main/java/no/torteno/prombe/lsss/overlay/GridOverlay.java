/*
 * Computes the polar grid for the plot: a list of range ticks, a list of angle ticks, and the
 * range and angle bounds the grid covers. computeTicks runs when the grid settings or the view
 * state change. It derives the ticks from the step settings and the optional beam and range
 * limits, and in automatic mode from the ping's sample distance or the sonar's beam angles.
 * updateAngleBlocks then copies the ticks into two uniform blocks that GridRenderer reads. When
 * the view has no grid layers, it empties the blocks and zeroes the shown bounds instead.
 * updateAngleBlocks runs on grid-layer changes and at the end of every computeTicks.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.ArrayList;
import java.util.List;

import no.torteno.prombe.lsss.util.RenderUtils;
import no.torteno.tools.FloatUtils;
import no.torteno.tools.Pair;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.property.PropertyKey;

/** Сетка координат. */
class GridOverlay extends OverlayBase {
    private final GridRenderer renderer;

    private List<Float> rangeValues = new ArrayList<>();
    private List<Float> angleValues = new ArrayList<>();
    /**
     * rangeBounds holds the bounds from the last computation. shownBounds is what the renderer
     * gets: either rangeBounds or all zeros when there are no grid layers.
     */
    private GridBounds rangeBounds = new GridBounds(0, 0, 0, 0);
    private GridBounds shownBounds = new GridBounds(0, 0, 0, 0);
    /**
     * PingOverlay's own angle block uses binding index 0, so these two blocks use 2 and 3.
     */
    private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 2); // NON-NLS
    private final UniformBlock rangeBlock = new UniformBlock("RangeBlock", 3); // NON-NLS

    GridOverlay(PlotView host) {
        super(host, new PropertyKey("Grid", "Grid")); // NON-NLS
        this.renderer = new GridRenderer(this);
    }

    @Override
    no.torteno.tools.gl.scene.Renderer getRenderer() {
        return renderer;
    }

    @Override
    protected void configure(no.torteno.tools.binding.Binder binder) {
        binder.bindAll(
                asListener(this::computeTicks),
                new no.torteno.tools.binding.Observable[]{
                        (no.torteno.tools.binding.Observable) getSession().getGridSettings().getObservable(),
                        getHost().getStateObservable()
                });
        binder.bindAll(
                asListener(this::updateAngleBlocks),
                (no.torteno.tools.binding.Observable) getSession().getViewSettings().getGridLayers().getObservable());
        // computeTicks already calls updateAngleBlocks, so the next call repeats the same upload.
        computeTicks();
        updateAngleBlocks();
    }

    private void updateAngleBlocks() {
        if (getSession().getViewSettings().getGridLayers().getItems().isEmpty()) {
            angleBlock.setData(FloatUtils.EMPTY);
            rangeBlock.setData(FloatUtils.EMPTY);
            shownBounds = new GridBounds(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            // Angles are converted to thetas before upload, while ranges are uploaded as raw
            // values.
            angleBlock.setData(RenderUtils.toThetas(angleValues));
            rangeBlock.setData(FloatUtils.toArray(rangeValues));
            shownBounds = rangeBounds;
        }

        requestRedraw();
    }

    private void computeTicks() {
        List<Float> newRangeValues = new ArrayList<>();
        List<Float> newAngleValues = new ArrayList<>();

        no.torteno.prombe.lsss.settings.GridSettings gridSettings = getSession().getGridSettings();
        Pair<no.torteno.tools.property.FloatProperty, no.torteno.tools.property.BooleanProperty> rangeStepProp =
                gridSettings.getRangeStep();
        float rangeTickValue = rangeStepProp.getFirst().getValue();
        boolean rangeAutomatic = rangeStepProp.getSecond().getValue();

        Pair<no.torteno.tools.property.FloatProperty, no.torteno.tools.property.BooleanProperty> angleStepProp =
                gridSettings.getAngleStep();
        float angleTickValue = angleStepProp.getFirst().getValue();
        boolean angleAutomatic = angleStepProp.getSecond().getValue();

        ViewState state = getHost().getState();
        no.torteno.prombe.model.beam.layout.BeamLayout settings = state.beamLayout;

        // Both beam limits are capped at the layout's beam count. For example, with 64 beams and
        // maxBeam set to 80, maxBeam becomes 64, and an unset minBeam becomes 1.
        int minBeam = Math.min(gridSettings.minBeam.getOptional()
                        .orElse(1),
                settings.getBeamCount());
        int maxBeam = Math.min(gridSettings.maxBeam.getOptional()
                        .orElse(settings.getBeamCount()),
                settings.getBeamCount());

        float rangeMin = gridSettings.minRange.getOptional()
                .orElse(0.0f);
        // Unset range limits default to 0 and to the plot scale's maximum radius.
        float rangeMax = gridSettings.maxRange.getOptional()
                .orElse(state.scale.getMaxRadius());

        // In automatic mode the step becomes the ping's sample distance. The configured step is
        // kept when there is no ping or no beam group.
        if (rangeAutomatic) {
            no.torteno.korona.data.ping.Ping data = state.ping;
            if (data != null) {
                no.torteno.korona.data.ping.model.beam.BeamGroup geo = data.getBeamGroup();
                if (geo != null) {
                    rangeTickValue = geo.getSampleDistance();
                }
            }
        }
        // The first tick is rangeMin rounded toward zero to a multiple of the step, and ticks
        // continue until one reaches or passes rangeMax. For example, min 3, max 10 and step 4
        // give 0, 4, 8 and 12.
        int rangeTick = (int) (rangeMin / rangeTickValue);
        float currentRangeValue = rangeTick * rangeTickValue;
        newRangeValues.add(currentRangeValue);
        while (currentRangeValue < rangeMax) {
            currentRangeValue += rangeTickValue;
            newRangeValues.add(currentRangeValue);
        }
        newRangeValues.sort(null);

        // The angle bounds run from the start angle of the first shown beam to the end angle of
        // the last shown beam.
        float angleMin = settings.getStartAngle(minBeam);
        float angleMax = settings.getEndAngle(maxBeam);

        if (angleAutomatic) {
            // Automatic angles come from the sonar's beam layout, not from the view-state layout
            // used for the bounds.
            newAngleValues = getSession().getSonar().getBeamLayout().getAngles();
        } else {
            float startPoint = 270.0f;
            // Manual ticks sit on multiples of the step counted from 270 degrees. For example,
            // with angleMin 250 and step 15, -20 / 15 truncates to -1 and the shift makes it -2.
            // The ticks then start at 240 and rise until one reaches angleMax.
            int angleTick = (int) ((angleMin - startPoint) / angleTickValue);
            // Сдвиг на шаг вниз для углов меньше начальной точки
            if (angleMin < startPoint) {
                angleTick -= 1;
            }
            float currentAngleValue = startPoint + angleTick * angleTickValue;
            newAngleValues.add(currentAngleValue);
            while (currentAngleValue < angleMax) {
                currentAngleValue += angleTickValue;
                newAngleValues.add(currentAngleValue);
            }
            newAngleValues.sort(null);
        }

        // The angle bounds are stored as thetas, the same form as the uploaded angle ticks.
        rangeBounds = new GridBounds(
                rangeMin,
                rangeMax,
                RenderUtils.toTheta(angleMin),
                RenderUtils.toTheta(angleMax));
        rangeValues = newRangeValues;
        angleValues = newAngleValues;
        // Uploads the new ticks to the uniform blocks and requests a redraw.
        updateAngleBlocks();
    }

    UniformBlock getAngleBlock() {
        return angleBlock;
    }

    UniformBlock getRangeBlock() {
        return rangeBlock;
    }

    /**
     * This returns shownBounds, so the renderer sees zero bounds when no grid layers are active.
     */
    GridBounds getBounds() {
        return shownBounds;
    }
}
