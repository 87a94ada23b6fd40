/*
 * Callback that receives each datagram with its time slot and the run's progress listener.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.tools.concurrent.ProgressListener;

public interface ResultListener
{
    void onResult(Datagram value, TimeSlot dataTime, ProgressListener jl);
}
