/*
 * Builds the Swing panel of the numerical view: a read-only scrolling text area with a horizontal
 * fan slider below it and a vertical one on its right. Moving a slider writes the fan index into
 * the engine's FanSelection. The module later pushes text and configuration back through showInfo,
 * which updates the slider ranges and knobs from that same selection.
 */
package no.torteno.promus.lsss.browser.numeric;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.state.FanSelection;

import org.jspecify.annotations.Nullable;

/**
 * Text pane plus sliders for the horizontal and vertical fan. The sliders are 1-based, while
 * FanSelection is 0-based.
 */
final class NumericalPanel extends ModulePanel
{
    private final JPanel panel;
    private final JTextArea textArea;
    private final JSlider horizontalSlider;
    private final JSlider verticalSlider;
    private final FanSelection fanSelection;

    NumericalPanel(NumericalView module)
    {
        super(module);
        panel = new JPanel(new BorderLayout());
        textArea = new JTextArea();
        textArea.setEditable(false);
        // The NEVER_UPDATE caret policy set on the following line means setText in showInfo does
        // not move the caret, so the scroll position stays put between refreshes.
        textArea.setMinimumSize(new Dimension(10, 10));
        ((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        // Range starts at 1..1; showInfo raises the maximum to the fan counts.
        horizontalSlider = new JSlider(JSlider.HORIZONTAL, 1, 1, 1);
        verticalSlider = new JSlider(JSlider.VERTICAL, 1, 1, 1);

        final JScrollPane scrollpane = new JScrollPane(textArea);
        // Preferred size of the text area's scroll pane, which fills the centre of the
        // BorderLayout.
        scrollpane.setPreferredSize(new Dimension(200, 70));
        panel.add(scrollpane);
        panel.add(horizontalSlider, "South");
        panel.add(verticalSlider, "East");
        horizontalSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));
        horizontalSlider.setToolTipText("Horizontal fan number");
        verticalSlider.setToolTipText("Vertical fan number");

        // The engine's own FanSelection, so the slider listeners and showInfo act on state the
        // rest of the plug-in shares.
        fanSelection = module.getEngine().getFanSelection();

        // Slider value minus 1 gives the fan index. The selection change then refreshes the
        // module, which calls showInfo back.
        horizontalSlider.addChangeListener(ev -> fanSelection.setHorizontalFan(horizontalSlider.getValue() - 1));
        verticalSlider.addChangeListener(ev -> fanSelection.setVerticalFan(verticalSlider.getValue() - 1));

        // Shows the module's cached text right away instead of an empty pane.
        module.refreshView();
    }

    @Override
    public JComponent getComponent()
    {
        return panel;
    }

    /**
     * Called by NumericalView.refreshView through the lazy view holder, with extras null when no
     * ping or configuration is selected.
     */
    void showInfo(String info, @Nullable EchoConfiguration extras)
    {
        textArea.setText(info);
        if (extras != null)
        {
            // Without a configuration, the maximums keep their last values.
            horizontalSlider.setMaximum(extras.getSectorSize());
            verticalSlider.setMaximum(extras.getRowCount());
        }
        // Skipped while the user drags, so a refresh does not move the knob under the drag.
        if (!horizontalSlider.getValueIsAdjusting())
        {
            // Index to slider value: fan index 0 puts the knob at 1.
            horizontalSlider.setValue(fanSelection.getHorizontalFan() + 1);
        }
        if (!verticalSlider.getValueIsAdjusting())
        {
            verticalSlider.setValue(fanSelection.getVerticalFan() + 1);
        }
    }
}
