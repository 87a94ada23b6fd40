// Stand-in for the desktop host's category chart: the source's value as a bar, split by the acoustic categories of
// its items.
package no.torteno.lsss.ui.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.LsssContext;

public class Chart {
    private final DataSource source;
    private final ChartMode mode;
    private volatile String text = "";
    private final JComponent component = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.BLACK);
            g.drawString(text, 5, getHeight() / 2);
        }
    };

    public Chart(LsssContext session, DataSource source, CategorySelector selector, ChartMode mode) {
        this.source = source;
        this.mode = mode;
        source.getSelectionModel().addListener((no.torteno.tools.observable.Listener) this::update);
    }

    /** Reads the source's value again: shown in dB when it has as many items as it allows. */
    public void update() {
        int n = source.getItems().size();
        List<String> parts = new ArrayList<>();
        if (n >= source.getMinSize() && n <= source.getMaxSize()) {
            parts.add(String.format("Sv %.1f dB", ChannelData.toDecibels(source.getValue(false))));
        }
        text = String.join(", ", parts);
        component.repaint();
    }

    public ChartMode getMode() {
        return mode;
    }

    public JComponent getComponent() {
        return component;
    }
}
