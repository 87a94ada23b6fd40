/*
 * Holds the two loaded views for the selected segment: the ping ranges (segments read from the
 * work files) and the scatter data that the controller loads. Each setter replaces its value whole
 * and then notifies the change listeners. It fires even when the value has not changed, so
 * listeners reread through getRanges and getData.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.prombe.lsss.engine.database.workfile.WorkFileImporter;
import no.torteno.tools.progress.ChangeNotifier;

public final class PingRangeState
{
    private final LsssContext lsssSession;
    private final PingRangeController controller;
    /**
     * Starts as an empty immutable list, so callers get an empty list rather than null before
     * anything is loaded.
     */
    private List<PingRange> ranges = List.of();

    private ScatterData data = new ScatterData();
    private final ChangeNotifier listeners = new ChangeNotifier();

    PingRangeState(LsssContext lsssSession, PingRangeController controller)
    {
        this.lsssSession = lsssSession;
        this.controller = controller;
    }

    public List<PingRange> getRanges()
    {
        return ranges;
    }

    public ScatterData getData()
    {
        return data;
    }

    public ChangeNotifier getListeners()
    {
        return listeners;
    }

    public void setRangesLoaded(boolean rangesLoaded)
    {
        // Passing true rereads the segments from the work files of the segment that is selected at
        // call time. Passing false clears them.
        if (rangesLoaded)
            ranges = new WorkFileImporter(lsssSession, controller.getSelectedSegment()).getSegments();
        else
           ranges = List.of(); 
        listeners.fireChange();
    }

    public void setDataLoaded(boolean dataLoaded)
    {
        // Passing true reloads from the current selection through the controller. Passing false
        // replaces the data with an empty ScatterData.
        if (dataLoaded)
            data = controller.loadScatterData(controller.getSelectedSegment());
        else
            data = new ScatterData();
        listeners.fireChange();
    }
}
