package no.torteno.promus.lsss.grow;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.multibeam.part.DatagramPart;
import no.torteno.promus.data.grid.GridSpec;

/**
 * part may be null, and the implementations shown then score the zero position.
 */
public interface ScoreFunction
{
    /**
     * Interface for scoring functions. Returns a number corresponding to 
     * the score of this sample point based on how interesting a seed point
     * this is. The higher the value, the more interesting. 
     * @param element The datagram containing the data points
     * @param part The channel what holds the cell
     * @param depthIndex index to verticak space
     * @param ps grid specifications
     * @return a float scalar corresponding to points
     */
    float score(Datagram element, @Nullable DatagramPart part, int depthIndex, GridSpec ps);
}
