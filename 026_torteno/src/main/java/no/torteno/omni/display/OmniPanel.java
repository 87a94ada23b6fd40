/*
 * Builds the view's Swing content: a white border-layout panel holding the playback component. It
 * adds undo and redo actions whose key bindings exist only while the mouse hovers over the panel,
 * canvas tooltips, and one input listener for canvas key, mouse, motion and wheel events. The
 * constructor ends by activating the owner's current mode and applying the text-visibility
 * settings. The owner also registers applyParameters as the listener for those settings.
 */
package no.torteno.omni.display;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.plugin.PluginPanel;
import no.torteno.lsss.tooltip.TooltipHandler;
import no.torteno.profos.playback.InfoPanel;
import no.torteno.profos.playback.PlaybackPanel;

/**
 * Omni panel.
 */
class OmniPanel extends PluginPanel
{
    final OmniPingView owner;
    final PlaybackPanel model;
    /**
     * This panel is what getComponent returns, and its action map holds the "undo" and "redo"
     * entries the hover listener binds keys to.
     */
    final JPanel panel = new JPanel(new BorderLayout());
    final TooltipHandler mouseHandler;

    OmniPanel(OmniPingView owner)
    {
        super(owner);

        this.owner = owner;
        model = new PlaybackPanel(owner.ping);

        // Panel layout
        panel.setBackground(Color.WHITE);
        panel.add(model.getComponent());

        // Chart panel
        final JComponent canvas = owner.chart.getComponent();

        // Drag and drop on the canvas uses the transfer handler supplied by the data source's
        // plugin.
        canvas.setTransferHandler(owner.dataSource.getProfosPlugin().getTransferHandler());

        // Input maps
        panel.getActionMap().put("undo", new UndoAction(this));
        panel.getActionMap().put("redo", new RedoAction(this));

        new InputMapHoverListener(this, panel);

        // Mouse tooltips
        mouseHandler = new TooltipHandler(
                owner.getContext(),
                canvas,
                point -> new TooltipTextBuilder(owner).buildTooltip(point));

        owner.ping.getHeaderEvents().add(mouseHandler);

        // Input listeners
        OmniInputListener listener = new OmniInputListener(owner);

        canvas.addKeyListener(listener);
        canvas.addMouseListener(listener);
        canvas.addMouseMotionListener(listener);
        canvas.addMouseWheelListener(listener);

        // Activate first mode
        owner.activeMode.setActive(true);

        // Update views
        applyParameters();
    }

    @Override
    public JComponent getComponent()
    {
        return panel;
    }

    final void applyParameters()
    {
        InfoPanel infoPanel = model.getInfoPanel();

        // The Text setting shows or hides the whole info component, so the four finer settings
        // below only have a visible effect while it is true.
        infoPanel.getComponent().setVisible(owner.textParameter.getValue());
        infoPanel.setHeaderVisible(owner.headerTextParameter.getValue());
        infoPanel.setNavigationVisible(owner.navigationTextParameter.getValue());
        infoPanel.setTimeVisible(owner.timeTextParameter.getValue());
        infoPanel.setTargetVisible(owner.targetTextParameter.getValue());

    }
}
