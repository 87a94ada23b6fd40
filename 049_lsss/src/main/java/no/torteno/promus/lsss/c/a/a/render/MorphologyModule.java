/*
 * Defines the morphology renderer family: eight user parameters, made of five display toggles and
 * three numeric settings for corrected volume and Sv, and it hands out a SchoolGridCache as its
 * renderer. The constructor creates every parameter and then attaches the family's cache listener
 * to the five toggles, so switching any of them notifies that listener; changes to the three float
 * settings do not reach it through this code. Both parameter lists return the same eight objects
 * in the same order.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.util.List;

import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class MorphologyModule extends RendererFamily {

    /**
     * This and the next four toggles are read by MorphologyRenderer.getHoverShape, where each one
     * decides whether one scene node joins the hover group.
     */
    public final BooleanParameter showCorrectedBox;


    public final BooleanParameter showUncorrectedBox;


    public final BooleanParameter showSchoolSurface;


    public final BooleanParameter showSchool4DGrid;

    public final BooleanParameter showSchoolTexture;

    /**
     * Default 1 within the validator's range 0 to 2; verticalBeamScaling is set up the same way.
     */
    public final FloatParameter horizontalBeamScaling;

    public final FloatParameter verticalBeamScaling;

    /**
     * In decibels with default -30; unlike the two scalings it is given no validator here.
     */
    public final FloatParameter maxSv;

    /**
     * Creates a new instance of MorphologyModule, with parameters and other
     * settings
     */
    public MorphologyModule() {
        super(new ParameterName("Morphology"));
        this.showCorrectedBox = new BooleanParameter(
                new ParameterName("ShowCorrectedBox", "Show corrected bounding box for multiple pings"),
                true);
        this.showUncorrectedBox = new BooleanParameter(
                new ParameterName("ShowUncorrectedBox", "Show uncorrected bounding box for multiple pings"),
                true);
        this.showSchoolSurface = new BooleanParameter(
                new ParameterName("ShowSchoolSurface", "Show school surface for multiple pings"), false);
        this.showSchool4DGrid = new BooleanParameter(
                new ParameterName("ShowSchool4DGrid", "Show school 4D grid"), false);
        this.showSchoolTexture = new BooleanParameter(
                new ParameterName("ShowSchoolTexture", "Show school texture"), false);
        
        this.horizontalBeamScaling = new FloatParameter(
                new ParameterName("HorizontalBeamWidthScaling", 
                        "Horizontal beam width scaling"), 1.0f, Unit.NONE,
                Validators.between(0.0f, 2.0f),
                "Scaling of horizontal beam width for use in corrected volume computation");

        this.verticalBeamScaling = new FloatParameter(
                new ParameterName("VerticalBeamWidthScaling", 
                        "Vertical beam width scaling"), 1.0f, Unit.NONE,
                Validators.between(0.0f, 2.0f),
                "Scaling of vertical beam width for use in corrected volume computation");

        this.maxSv = new FloatParameter(
                new ParameterName("MaxSv", 
                        "Max Sv for schools after volume correction"), -30.0f, Unit.DECIBELS,
                "The maximal resulting average Sv for schools after volume correction");

        // Register the family's listener on the display toggles
        Listener listener = getCache();
        showCorrectedBox.getListeners().add(listener);
        showUncorrectedBox.getListeners().add(listener);
        showSchoolSurface.getListeners().add(listener);
        showSchool4DGrid.getListeners().add(listener);
        showSchoolTexture.getListeners().add(listener);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The user-facing list; getHiddenChildren returns the same eight, so keep the two lists in
        // step when adding a parameter.
        return List.of(
        		showCorrectedBox, 
        		showUncorrectedBox, 
        		showSchoolSurface, 
        		showSchool4DGrid,
        		showSchoolTexture, 
        		horizontalBeamScaling, 
        		verticalBeamScaling,
        		maxSv);
    }

    @Override
    protected List<? extends Parameter<?>> getHiddenChildren() {
        return List.of(
                showCorrectedBox,
                showUncorrectedBox,
                showSchoolSurface,
                showSchool4DGrid,
                showSchoolTexture,
                horizontalBeamScaling,
                verticalBeamScaling,
                maxSv);
    }

    /**
     * Makes a new SchoolGridCache tied to this module on each call, so two calls give two distinct
     * renderers.
     */
    public Renderer getExtraParameters() {
        return new SchoolGridCache(this);
    }

    /**
     * MorphologyRenderer casts its model to SchoolGridCache and that model's owner to
     * MorphologyModule, which this pairing has to satisfy for those casts to succeed.
     */
    @Override
    public Renderer getItem() {
        return getExtraParameters();
    }
}
