/*
 * Swing panel for one instance of the ping view: the viewport component with previous and next
 * buttons beneath it. The constructor wires mouse, key, wheel and hover listeners to the viewport
 * component and hooks a tooltip up to PingInfoFormatter. PingTool calls updateButtons on every
 * pooled panel after each state change. The popup menu is built fresh on each trigger from the
 * current layer parameters, the selection and the mouse point.
 */
package no.torteno.prombe.lsss.ping;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import no.torteno.korona.data.echo.PingRange;
import no.torteno.korona.data.echo.PingRef;
import no.torteno.lsss.tool.ToolPanel;
import no.torteno.lsss.tooltip.TooltipSupport;
import no.torteno.prombe.lsss.dialog.ConfigDialogLauncher;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.grow.GrowRunner;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.graphics.SelectionMouseListener;
import no.torteno.tools.graphics.scene.Viewport;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.dialog.ParameterDialog;
import no.torteno.tools.param.dialog.ParameterEditor;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.ClickFocusListener;
import no.torteno.tools.swing.HoverBinder;
import no.torteno.tools.swing.PopupTrigger;
import no.torteno.tools.swing.ProgressRunner;
import no.torteno.tools.swing.ProgressTask;
import no.torteno.tools.swing.TaskProgress;
import no.torteno.tools.swing.icons.Icons;

class PingToolPanel extends ToolPanel {

    final PingTool tool;
    private final TooltipSupport tooltipSupport;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JButton decreaseButton = Icons.PREVIOUS.applyTo(new JButton());
    private final JButton increaseButton = Icons.NEXT.applyTo(new JButton());
    final SelectionMouseListener mouseHandler;

    PingToolPanel(PingTool tool) {
        super(tool);
        this.tool = tool;
        this.decreaseButton.addActionListener((event) -> this.tool.selectChannel(-1));
        this.increaseButton.addActionListener((event) -> this.tool.selectChannel(1));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.add(decreaseButton);
        buttonPanel.add(increaseButton);

        final Viewport viewport = tool.getViewport();
        final JComponent content = viewport.getComponent();

        content.addMouseListener(new PopupTrigger(this::buildPopupMenu));
        content.addMouseListener(new ClickFocusListener(content));
        content.addKeyListener(new HomeKeyListener(this));
        mouseHandler = new SelectionMouseListener(this.tool.getMouseHandler(), viewport);
        content.addMouseListener(mouseHandler);
        content.addMouseMotionListener(mouseHandler);
        content.addMouseWheelListener(new ZoomWheelListener(this));

        // Feeds the tool's hover point, which drives cursor and selection updates in PingTool.
        HoverBinder.bind(tool.getHoverPoint(), content);
        panel.setTransferHandler(tool.getEngine().getSettings().createTransferHandler());
        panel.setBackground(Color.WHITE);
        panel.add(content);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        PingInfoFormatter newTooltipFormat = new PingInfoFormatter(tool);
        tooltipSupport = new TooltipSupport(tool.getSession(), content, newTooltipFormat::buildInfoText);

        // Must come last, because it refreshes tooltipSupport, which is only assigned just above.
        updateButtons();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    private JPopupMenu buildPopupMenu(MouseEvent mouseEvent) {
        JPopupMenu result = new JPopupMenu();

        // Adds one toggle item per layer, with an icon for its current value; clicking the item
        // flips that value.
        for (BooleanParameter myp : tool.getLayerParameters()) {
            JMenuItem mi = Icons.forState(myp.getValue()).applyTo(result.add("Show " + myp.getName()));
            mi.addActionListener((event) -> myp.setValue(!myp.getValue()));
        }
        result.addSeparator();
        final PrombeEngine engine = tool.getEngine();
        // Captures the selected ping and the point under the mouse when the menu is built. Grow
        // school therefore acts on them even if the selection changes before the click.
        final PingRef ping = engine.getSampleSelector().getSelectedRef();
        JMenuItem item = Icons.EDIT.applyTo(result.add("Edit grow parameters..."));
        item.addActionListener((event) -> {
            GrowParameters params = engine.getFilterCache();
            ParameterDialog dialog = new ParameterDialog(panel, "Grow parameters", null, params);
            ParameterEditor view = new ParameterEditor(params.getCriteria());
            dialog.withContent(view.getComponent()).show();
        });
        final PingPoint point = tool.findPingAt(mouseEvent.getPoint());
        JMenuItem item2 = Icons.GROW.applyTo(result.add("Grow school"));
        // Growing needs both a selected ping and a sample under the mouse; without either, the
        // item stays disabled.
        if (ping == null || point == null) {
            item2.setEnabled(false);
        } else {
            item2.addActionListener((event) -> {
                ProgressRunner runner = new ProgressRunner(panel, "Growing school...");
                runner.run(((ProgressTask) (progress -> engine.process(ping, point, progress))));
            });
        }
        result.add("Grow all schools").addActionListener((event) -> {
            // Creates the progress counter with a total of 1,000,000 and passes it to GrowRunner.
            TaskProgress taskProgress = new TaskProgress("Growing schools...", 1_000_000).start();
            ProgressRunner runner = new ProgressRunner(panel, taskProgress.getMessage());
            runner.run(((ProgressTask) (progress -> {
                // Restricts the document's ping range to the pings the engine's geometry knows
                // before growing.
                PingRange all = this.tool.getSession().getDocument().getPingRange();
                all = this.tool.getEngine().getGeometry().getPings().restrict((Range) all);
                GrowRunner grower = new GrowRunner(this.tool.getEngine());
                grower.grow(all, taskProgress.getCounter(), progress);
            })));
        });
        JMenuItem item3 = Icons.DELETE.applyTo(result.add("Delete all schools"));
        // Clears every grown school from the result sink, without asking for confirmation.
        item3.addActionListener((event) -> engine.getResultSink().clear());
        result.addSeparator();

        JMenuItem item5 = result.add("Edit PROMBE transducer...");
        item5.setMnemonic('T');
        item5.addActionListener((event) -> ConfigDialogLauncher.openConfigDialog(engine));
        return result;
    }

    /**
     * Refreshes the viewport, sets the buttons from the state's navigation flags and refreshes the
     * tooltip. PingTool calls it after each setState.
     */
    void updateButtons() {
        final PingState state = tool.getState();
        tool.getViewport().refresh();
        decreaseButton.setEnabled(state.hasPrevious);
        increaseButton.setEnabled(state.hasNext);
        tooltipSupport.refresh();
    }

}
