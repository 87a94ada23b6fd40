// Stand-in for the desktop host's data source of a category chart: the items shown and their values.
package no.torteno.lsss.ui.widgets;

import java.util.Collection;

import no.torteno.korona.attribute.Attributed;
import no.torteno.korona.data.ping.Ping;

public abstract class DataSource {
    /** The items shown (with their acoustic category attributes). */
    public abstract Collection<? extends Attributed> getItems();

    /** The fewest items the chart shows values for. */
    public abstract int getMinSize();

    /** The most items the chart shows values for. */
    public abstract int getMaxSize();

    /** The value shown (linear Sv; {@code scatter} asks for the scattering value). */
    public abstract float getValue(boolean scatter);

    /** The weight of a ping's channel in the value. */
    public abstract float getWeight(Ping ping, int channel, boolean scatter);
}
