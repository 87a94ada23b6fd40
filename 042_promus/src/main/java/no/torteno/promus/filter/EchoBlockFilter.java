package no.torteno.promus.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.echo.EchoSegment;
import no.torteno.tools.Stopwatch;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;

/**
 * Removes echo segments that belong to small blocks. A block is the set of segments joined through
 * north, south, east or west neighbour fans whose sample ranges overlap. It is kept only if it
 * spans at least MinimumBlockWidth beam columns and MinimumBlockHeight rows.
 */
public class EchoBlockFilter extends SimplePingModule {

    public final IntParameter minBlockWidth = new IntParameter(new ParameterName("MinimumBlockWidth"), 5, Unit.COUNT, "The minimum width of the echo block (number of beams).");

    public final IntParameter minBlockHeight = new IntParameter(new ParameterName("MinimumBlockHeight"), 5, Unit.COUNT, "The minimum height of the echo block (number of beams).");

    private EchoConfiguration con1 = null;
    private int beamsPerRow;

    private final Stopwatch totalTimer = new Stopwatch(false);
    private final Stopwatch extracting = new Stopwatch(false);

    private int keptSamples = 0;
    private int removedSamples = 0;

    @Override
    protected void start() {
        con1 = getDataContext().getSetup().getComponent(EchoConfiguration.class);

        if (con1 != null) {
            // Fans are numbered row by row from 1, with beamsPerRow fans to a row. All neighbour
            // and row/column arithmetic below depends on this value, which is set only when the
            // datagram is present.
            beamsPerRow = con1.getSectorSize();
        }
    }

    @Override
    protected void processNext() {
        totalTimer.resume();

        Ping data = nextPing();
        // A null ping ends the stream: statistics are printed and the counters are reset.
        if (data == null) {
            printStatistics();
            return;
        }

        // Find block structures for each sample in the echogram. A block extent is a set
        // of samples that are connected to each other via one of the sides (as opposed to 
        // one of the corners). That is, all samples west, east, north or south of another sample
        // in the block are part of the same block.
        //
        // We keep a record of all segments that are looked at. If a segment has been
        // processed before, it is simply skipped.
        Set<EchoSegment> visitedSegments = new HashSet<>();

        // Find all echoes
        List<ChannelData> rows = data.getRecords().stream().collect(
                Collectors.toList());

        // Only echo lines are examined, and only when the echo configuration is present.
        if (con1 != null && !rows.isEmpty() && rows.get(0) instanceof EchoLine) {
            // Only the first line's type gates this loop; later lines that are not EchoLine are
            // skipped one by one.
            for (ChannelData row : rows) {
                if (!(row instanceof EchoLine)) {
                    continue;
                }

                EchoLine line
                        = (EchoLine) row;

                int fanNumber = line.getChannel();

                // Copy the segments since we may be removing elements as we go along.
                List<EchoSegment> segments
                        = new ArrayList<EchoSegment>();
                segments.addAll(line.getSegments());

                for (EchoSegment firstSample : segments) {
                    // The visited set spans every line of the ping. A segment already pulled into
                    // a block from another fan is not grown again; this relies on EchoSegment
                    // equality.
                    if (visitedSegments.contains(firstSample)) {
                        continue;
                    }

                    extracting.resume();
                    BlockExtent blockExtent = growBlock(firstSample, fanNumber, data);
                    extracting.pause();

                    // Mark all visited samples so they are not visited again.
                    List<BlockEntry> challenged = blockExtent.getMembers();
                    for (BlockEntry visited : challenged) {
                        visitedSegments.add(visited.getSample());
                    }

                    // Now that we have a block, determine whether it should be kept
                    if (blockExtent.sampleSpan() < minBlockWidth.getInt()
                            || blockExtent.beamSpan() < minBlockHeight.getInt()) {
                        //  Discard all samples
                        for (BlockEntry entry : challenged) {
                            // Segments are removed from their own fan's line, which may not be the
                            // line being iterated; the copied list keeps the current iteration
                            // intact.
                            EchoLine echoLine
                                    = (EchoLine) data.getChannel(entry.getFanNumber());

                            if (echoLine != null) {
                                echoLine.getSegments().remove(entry.getSample());
                                removedSamples += entry.getSample().getLength();
                            }
                        }
                    } else {
                        for (BlockEntry entry : challenged) {
                            keptSamples += entry.getSample().getLength();
                        }
                    }
                }
            }
        }

        emitPing(data);

        totalTimer.pause();
    }

    /**
     * Create a block by expanding from a single sample to all connected
     * samples.
     *
     * @param sample sample to expand from
     * @param fanNumber fan number of the sample
     * @param data data set containing the sample
     * @return block extent
     */
    private BlockExtent growBlock(
            EchoSegment sample,
            int fanNumber,
            Ping data) {
        // Current set of samples being grown from
        List<BlockEntry> challenged
                = new ArrayList<BlockEntry>();
        // Next set of samples to be grown from.
        List<BlockEntry> next
                = null;

        BlockEntry firstEntry
                = new BlockEntry(sample, fanNumber);
        challenged.add(firstEntry);

        // Extent of this block
        BlockExtent blockExtent = new BlockExtent(rowOf(fanNumber),
                beamColumnOf(fanNumber));
        blockExtent.getMembers().add(firstEntry);

        // Breadth-first growth: each round tests the entries added in the previous round. It ends
        // when a round adds nothing new, which the duplicate check in addMembers ensures.
        while (!challenged.isEmpty()) {
            next = new ArrayList<BlockEntry>();

            for (BlockEntry testedSample : challenged) {
                final int testedSampleStart = testedSample.getSample().getOffset();
                final int testedSampleEnd = testedSampleStart + testedSample.getSample().getLength();

                final int testedFanNumber = testedSample.getFanNumber();

                // Find neighbours:
                final int northFan = nextRowIndex(testedFanNumber);
                final int southFan = previousRowIndex(testedFanNumber);
                final int eastFan = previousBeamIndex(testedFanNumber);
                final int westFan = nextBeamIndex(testedFanNumber);

                // Index -1 marks a missing neighbour, and previousRowIndex can also return 0. The
                // > 0 check rejects both before the line lookup.
                final EchoLine northFanLine
                        = northFan > 0 ? (EchoLine) data.getChannel(northFan) : null;
                final EchoLine southFanLine
                        = southFan > 0 ? (EchoLine) data.getChannel(southFan) : null;
                final EchoLine eastFanLine
                        = eastFan > 0 ? (EchoLine) data.getChannel(eastFan) : null;
                final EchoLine westFanLine
                        = westFan > 0 ? (EchoLine) data.getChannel(westFan) : null;

                // Add the overlapping segments of neighbouring fans to the block
                List<EchoSegment> northEchoes = null;
                if (northFanLine != null) {
                    northEchoes = overlappingSamples(northFanLine, testedSampleStart, testedSampleEnd);
                    if (!northEchoes.isEmpty()) {
                        addMembers(northEchoes, northFan,
                                blockExtent.getMembers(), next);
                        // North and south neighbours widen the row span; east and west, below,
                        // widen the column span.
                        blockExtent.extendBeamRange(rowOf(northFan));
                    }
                }

                List<EchoSegment> southEchoes = null;
                if (southFanLine != null) {
                    southEchoes = overlappingSamples(southFanLine, testedSampleStart, testedSampleEnd);
                    if (!southEchoes.isEmpty()) {
                        addMembers(southEchoes, southFan,
                                blockExtent.getMembers(), next);
                        blockExtent.extendBeamRange(rowOf(southFan));
                    }
                }
                List<EchoSegment> eastEchoes = null;
                if (eastFanLine != null) { // eastFan > 0, since we checked before construction
                    eastEchoes = overlappingSamples(eastFanLine, testedSampleStart, testedSampleEnd);
                    if (!eastEchoes.isEmpty()) {
                        addMembers(eastEchoes, eastFan,
                                blockExtent.getMembers(), next);
                        blockExtent.extendSampleRange(beamColumnOf(eastFan));
                    }
                }

                List<EchoSegment> westEchoes = null;
                if (westFanLine != null) {
                    westEchoes = overlappingSamples(westFanLine, testedSampleStart, testedSampleEnd);
                    if (!westEchoes.isEmpty()) {
                        addMembers(westEchoes, westFan,
                                blockExtent.getMembers(), next);
                        blockExtent.extendSampleRange(beamColumnOf(westFan));
                    }
                }
            }

            challenged = next;
        }

        return blockExtent;
    }

    private void addMembers(
            List<EchoSegment> testedEchoes,
            int fanNumber,
            List<BlockEntry> members,
            List<BlockEntry> secondarySegments) {
        for (EchoSegment s : testedEchoes) {
            BlockEntry entry = new BlockEntry(s, fanNumber);
            // Linear search by BlockEntry equality, so a segment reached from two neighbours joins
            // the block and the next round only once.
            if (!members.contains(entry)) {
                secondarySegments.add(entry);
                members.add(entry);
            }
        }
    }

    /**
     * Create a list of samples in line that overlap with the sample tested.
     *
     * @param line line to search for overlapping samples
     * @param testedSampleStart sample offset in source line
     * @param testedSampleEnd sample offset + length in source line
     * @return list of neighbouring samples that overlap with tested sample
     */
    private List<EchoSegment> overlappingSamples(
            EchoLine line,
            int testedSampleStart, int testedSampleEnd) {
        List<EchoSegment> list
                = new ArrayList<EchoSegment>();
        for (EchoSegment s : line.getSegments()) {
            if (overlaps(
                    testedSampleStart, testedSampleEnd,
                    s.getOffset(), s.getOffset() + s.getLength())) {
                list.add(s);
            }
        }

        return list;
    }

    /**
     * Half-open ranges [a1, a2) and [b1, b2). Segments that only touch, such as [10, 20) and [20,
     * 30), do not overlap.
     */
    private static boolean overlaps(
            int a1, int a2,
            int b1, int b2) {
        if (b2 <= a1) {
            return false;
        }

        if (b1 >= a2) {
            return false;
        }

        return true;
    }

    /**
     * Fan in the next row, beamsPerRow further on, or -1 past the last fan. Example with 5 per
     * row: fan 7 gives 12.
     */
    private int nextRowIndex(int fanNumber) {
        int nextFan = fanNumber + beamsPerRow;
        if (nextFan > con1.getBeamWeights().beams.length) {
           nextFan = -1;
        }
        return nextFan;
    }

    /**
     * Fan beamsPerRow back. Example with 5 per row: fan 7 gives 2, and fan 3 gives -2, reported as
     * -1.
     */
    private int previousRowIndex(int fanNumber) {
        int previousFan = fanNumber - beamsPerRow;
        if (previousFan < 0) {
            previousFan = -1;
        }
        return previousFan;
    }

    /**
     * Fan to the left in the same row, or -1 in the first column. Example with 5 per row: fan 7
     * gives 6, and fan 6 gives -1.
     */
    private int previousBeamIndex(int fanNumber) {
        // Index of current beam in current fan row
        int column = ((fanNumber - 1) % beamsPerRow) + 1;
        if (column == 1) {
            return -1; // No value to left
        }

        return fanNumber - 1;
    }

    /**
     * Fan to the right in the same row, or -1 when the next fan starts a new row. Example with 5
     * per row: fan 7 gives 8, and fan 5 gives -1.
     */
    private int nextBeamIndex(int fanNumber) {
        // Index of next beam in current fan row
        int nextColumn = ((fanNumber + 1 - 1) % beamsPerRow) + 1;
        if (nextColumn == 1) {
            return -1; // No value to right
        }

        return fanNumber + 1;
    }

    /**
     * Find the row for the given fan number
     *
     * @param fanNumber beam fan number
     * @return the row number where this fan number lies.
     */
    private int rowOf(int fanNumber) {
        // Example with 5 per row: fans 1 to 5 are row 1, and fan 7 is row 2.
        return ((fanNumber - 1) / beamsPerRow) + 1;
    }

    /**
     * Find the beam (counted from the leftmost beam) for the given fanNumber
     * (which is a beam index counted row wise from top left)
     *
     * @param fanNumber beam fan number
     * @return index of this beam in its row.
     */
    private int beamColumnOf(int fanNumber) {
        return (fanNumber - 1) % beamsPerRow + 1;
    }

    /**
     * Timers and counters are reset after printing, so each report covers one stream.
     */
    private void printStatistics() {
        System.out.println("Total time: " + totalTimer.elapsedSeconds());

        System.out.println("Block extraction time: " + extracting.elapsedSeconds());

        totalTimer.reset();
        extracting.reset();

        System.out.println("mKeptSamples = " + keptSamples);
        System.out.println("mRemovedSamples = " + removedSamples);

        keptSamples = 0;
        removedSamples = 0;
    }
}
