/*
 * Echogram layer that hands its work to the engine taken from the app. Its render context is built
 * from the engine's host and from the preprocessing file manager and file selection. Its settings
 * come from the preprocessing settings, and time changes seek the engine's ping tracker. Filter
 * events go to the engine's channel filter. The popup menu is created on first request and keeps a
 * reference back to this layer, reaching the engine through the package-private getter.
 */
package no.torteno.prombe.lsss.gui.layer;

import no.torteno.korona.filter.FilterEvent;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.view.echogram.layer.LayerMenu;
import no.torteno.lsss.view.echogram.layer.RenderContext;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.ui.LazyValue;

public final class StressLayer extends AbstractLayer {
	
    private final LazyValue<StressLayerMenu> menuCache = new LazyValue<>(() -> new StressLayerMenu(this));
    private final PrombeEngine engine;
	
	public StressLayer(PrombeApp promBe, OverlayContext context) {
		// The render context comes from a static helper because the super call must run before any
		// field is assigned, so the engine field cannot be used yet.
		super(promBe, context, createRenderContext(promBe));
		this.engine = promBe.getEngine();
	}
	
	private static RenderContext createRenderContext(PrombeApp promBe) {
		PrombeEngine engine = promBe.getEngine();
		PrombeDataSettings preprocessing = engine.getPreprocessingSettings();
		return new RenderContext(engine.getHost(), preprocessing.getFileManager(), preprocessing.getFileSelection());
	}

	@Override
	public LazyValue<? extends LayerMenu> getMenuCache() {
		return menuCache;
	}
	
	@Override
	protected Parameter<?> createSettings() {
		return engine.getPreprocessingSettings().getSettings(PrombeApp.phantomDirectory);
	}
	
	/**
	 * Time changes move the engine's ping tracker, not the layer itself.
	 */
	@Override
	public void setTime(long time) {
		engine.getPingTracker().seekToTime(time);
	}
	
	@Override
	public void handleEvent(FilterEvent event) {
		engine.filterByChannel(event);
	}

	PrombeEngine getEngine() {
		return engine;
	}

}
