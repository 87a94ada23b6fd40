/*
 * Shows the sample the viewer last published in four read-only text areas stacked vertically:
 * header, navigation, time and target. The panel subscribes to the viewer's header events when it
 * is built, so each published sample rewrites all four areas and an empty event blanks them.
 * Callers put getComponent into their layout and can hide single areas with the visibility
 * setters.
 */
package no.torteno.profos.playback;

import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import no.torteno.profos.data.model.Flag;
import no.torteno.profos.data.model.PingSample;
import no.torteno.profos.data.model.ProfosDataSet;
import no.torteno.tools.TimeFormats;

import org.jetbrains.annotations.Nullable;

public class InfoPanel {

    /**
     * The pattern puts the date on one line and the time with milliseconds on the next, so the
     * Time area shows two rows.
     */
    private final DateTimeFormatter timeFormat = TimeFormats
            .ofPattern("yyyy.MM.dd\nHH:mm:ss.SSS");
    private final JPanel panel = new JPanel();
    /**
     * Only the header area gets a preferred size of 20 rows by 20 columns; the other areas size to
     * their text.
     */
    private final JTextArea headerArea = new JTextArea(20, 20);
    private final JTextArea navigationArea = new JTextArea();
    private final JTextArea timeArea = new JTextArea();
    private final JTextArea targetArea = new JTextArea();
    private final Viewer viewer;

    InfoPanel(Viewer viewer) {
        this.viewer = viewer;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        headerArea.setEditable(false);
        headerArea.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Header"));
        panel.add(headerArea);
        navigationArea.setEditable(false);
        navigationArea.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Navigation"));
        panel.add(navigationArea);
        timeArea.setEditable(false);
        timeArea.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Time"));
        panel.add(timeArea);
        targetArea.setEditable(false);
        targetArea.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Target"));
        panel.add(targetArea);

        // An empty Optional maps to null, which clears every field; a present data set shows its
        // sample.
        this.viewer.getHeaderEvents().addListener(s -> showSample(s.map(ProfosDataSet::getSample).orElse(null)));
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setHeaderVisible(boolean value) {
        headerArea.setVisible(value);
    }

    public void setNavigationVisible(boolean value) {
        navigationArea.setVisible(value);
    }

    public void setTimeVisible(boolean value) {
        timeArea.setVisible(value);
    }

    public void setTargetVisible(boolean value) {
        targetArea.setVisible(value);
    }

    private void showSample(@Nullable PingSample sample) {
        if (sample == null) {
            clearFields();
            return;
        }

        // The navigation object is updated with the sample's track and the viewer's plan before
        // its text is read below, so these two steps must stay in this order.
        sample.getNavigation().update(sample.getTrack(), viewer.getDataSet());

        headerArea.setText(sample.getHeader().getText());
        navigationArea.setText(sample.getNavigation().getText());
        timeArea.setText(timeFormat.format(sample.getTime()));

        Flag flag = sample.getTarget();
        // A sample without a target shows "--" so that a blank area only ever means there is no
        // sample at all.
        if (flag == null)
            targetArea.setText("--");
        else
            targetArea.setText(flag.getLabel());
    }

    private void clearFields() {
        headerArea.setText(null);
        navigationArea.setText(null);
        timeArea.setText(null);
        targetArea.setText(null);
    }
}
