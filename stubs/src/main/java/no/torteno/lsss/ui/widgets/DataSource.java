// Stand-in for the desktop host's data source of a category chart: the items shown and their values.
package no.torteno.lsss.ui.widgets;

import java.util.Collection;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.event.EventSource;

public abstract class DataSource {
    private final EventSource<Object> selectionModel = new EventSource<>();

    /** The items shown (with their acoustic categories). */
    public abstract Collection<?> getItems();

    /** The fewest items the chart shows values for. */
    public abstract int getMinSize();

    /** The most items the chart shows values for. */
    public abstract int getMaxSize();

    /** The value shown (linear Sv; {@code scatter} asks for the scattering value). */
    public abstract float getValue(boolean scatter);

    /** The weight of a ping's channel in the value. */
    public abstract float getWeight(Ping ping, int channel, boolean scatter);

    /** Fires when the items change; the chart then reads the source again. */
    public EventSource<?> getSelectionModel() {
        return selectionModel;
    }

    public void fireSelectionChanged() {
        selectionModel.fire(null);
    }

    /** The channels a value is given for. */
    public int getChannelCount() {
        return 1;
    }

    /** The groups of items a value is given for. */
    public int getGroupCount() {
        return 1;
    }

    /** The source's own view beside the chart, if it has one. */
    public JComponent getComponent() {
        return null;
    }

    /** Reads the items again. */
    public void refresh() {
        fireSelectionChanged();
    }
}
