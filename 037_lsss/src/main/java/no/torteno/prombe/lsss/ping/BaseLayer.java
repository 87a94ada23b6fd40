/*
 * Base for the ping view's layers: each layer is a Worker tied to the PingTool, owns an on/off
 * BooleanSetting that defaults to true, and supplies a Renderer. One listener is shared by the
 * tool's active-state changes and the setting's changes. It sets visibility to "tool active and
 * setting on" and applies it to both the worker and the renderer. The helper accessors read the
 * tool's current state, engine and viewport for subclasses.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.model.ping.PingDefinition;
import no.torteno.tools.concurrent.Worker;
import no.torteno.tools.event.Listener;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.SettingInfo;

abstract class BaseLayer extends Worker {

  private final PingTool context;
  final BooleanSetting model;

  BaseLayer(PingTool context, SettingInfo details) {
    super(context.getApplication().getViewContext().getExecutor(), false);
    this.context = context;
    model = new BooleanSetting(details, true, "");
    final Listener notifyOnChange = this::updateVisibility;
    this.context.getActiveChanges().addListener(notifyOnChange);
    model.getChanges().addListener(notifyOnChange);
  }

  abstract Renderer getRenderer();

  private void updateVisibility() {
    final boolean visible = context.isActive() && model.getValue();
    setActive(visible);
    getRenderer().setVisible(visible);
  }

  PingTool getContext() {
    return context;
  }

  PrombeEngine getSettings() {
    return context.getEngine();
  }

  PingDefinition getScan() {
    return context.getState().pingDefinition;
  }

  void requestRedraw() {
    context.getViewport().repaint();
  }

  PingGeometry getFrame() {
    return context.getState().geometry;
  }
}
