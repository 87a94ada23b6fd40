package no.torteno.promus.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.StreamComputation;
import no.torteno.korona.data.echo.DataFrame;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.korona.data.echo.model.segment.Segment;
import no.torteno.promus.core.data.sample.PromusData;
import no.torteno.promus.core.data.sample.PromusEntry;
import no.torteno.promus.core.data.sample.PromusSegment;
import no.torteno.tools.timing.Stopwatch;

/**
 * Removes echo blocks smaller than the configured minimum size.
 */
class BlockFilterComputation extends StreamComputation {

    private final BlockFilterModule module;
    private final PromusData promusData;
    private final int columnCount;

    // Timing
    private final Stopwatch totalTimer = Stopwatch.create();
    private final Stopwatch extractionTimer = Stopwatch.create();

    private int keptSamples = 0;
    private int removedSamples = 0;

    BlockFilterComputation(BlockFilterModule module,
            ComputationContext context,
            DataInput input) {
        super(module, context, input);
        this.module = module;
        this.promusData = (PromusData) requireData(PromusData.class,
                "Not PROMUS data");
        // Grid indices are one-based and row-major, with columnCount cells per row. Example: with
        // columnCount 4, index 6 is row 2, column 2.
        this.columnCount = this.promusData.getColumnCount();
    }

    /**
     * Find and remove too small blocks.
     */
    @Override
    protected void removeSmallBlocks() {
        totalTimer.start();
        final DataFrame data = nextFrame();
        // A null frame ends the stream; statistics are printed and nothing is emitted.
        if (data == null) {
            printStatistics();
            return;
        }
        final List<Segment> segments = data.segments()
                .toList();
        // Only frames whose first segment is a PromusSegment are filtered; other frames are
        // emitted unchanged.
        if (!segments.isEmpty() && segments.get(0) instanceof PromusSegment) {
            // Shared across all lines of the frame, so an entry already reached from another
            // line's block is not grown again.
            final Set<PromusEntry> blockedEntries = new HashSet<>();
            for (Segment candidate : segments) {
                if (candidate instanceof PromusSegment segment) {
                    final int line = segment.getLine();
                    // Iterate over a copy, because a too-small block removes its members from
                    // segment entry lists, possibly including this one.
                    final List<PromusEntry> allEntries = new ArrayList<>();
                    allEntries.addAll(segment.getEntries());
                    for (PromusEntry entry : allEntries) {
                        // Do not repeat entries already picked into a block.
                        if (blockedEntries.contains(entry)) {
                            continue;
                        }
                        extractionTimer.start();
                        final EchoBlock block = growBlock(entry, line, data);
                        extractionTimer.stop();
                        final var blockMembers = block.getMembers();
                        // Remember all members, so they aren't processed again
                        for (var entryContext : blockMembers) {
                            blockedEntries.add(entryContext.entry());
                        }
                        if (block.rowCount() < module.minBlockWidth.getValue()
                                || block.columnCount() < module.minBlockHeight.getValue()) {
                            for (var entryContext : blockMembers) {
                                // Members are found again by their stored grid index. A member
                                // whose segment is null is neither removed nor counted.
                                final var contextLine = (PromusSegment) data.getSegment(entryContext.sampleIndex());
                                if (contextLine != null) {
                                    contextLine.getEntries().remove(entryContext.entry());
                                    // Statistics count samples, not entries.
                                    removedSamples += entryContext.entry()
                                        .getLength();
                                }
                            }
                        } else {
                            for (var contextEntry : blockMembers) {
                                keptSamples += contextEntry.entry()
                                    .getLength();
                            }
                        }
                    }
                }
            }
        }
        emit(data);
        totalTimer.stop();
    }

    /**
     * Extract the echo block for one sample.
     *
     * @param atleast the entry the block starts from
     * @param line index of the line holding the entry
     * @param data the frame to search
     * @return a block
     */
    private EchoBlock growBlock(PromusEntry atleast,
            int line,
            DataFrame data) {
        // Entries in the four neighbouring lines that overlap the sample range of a
        // member join the block. The member list is checked to avoid duplications.
        List<BlockEntry> todoList = new ArrayList<>();
        final BlockEntry firstEntry = new BlockEntry(atleast,
                line);
        todoList.add(firstEntry);
        EchoBlock block = new EchoBlock(rowOf(line), columnOf(line));
        block.getMembers()
                .add(firstEntry);
        // Process to-do list while adding more entries to the next list
        while (!todoList.isEmpty()) {
            List<BlockEntry> nextTodoList = new ArrayList<>();
            for (BlockEntry entryContext : todoList) {
                final int start = entryContext.entry()
                        .getStart();
                final int end = start + entryContext.entry()
                        .getLength();
                final int ownIndex = entryContext.sampleIndex();
                final int belowIndex = belowIndex(ownIndex);
                final int aboveIndex = aboveIndex(ownIndex);
                final int leftIndex = leftIndex(ownIndex);
                final int rightIndex = rightIndex(ownIndex);
                // An index of zero or below means there is no neighbour, so that side is skipped.
                final PromusSegment belowData = belowIndex > 0
                        ? (PromusSegment) data.getSegment(belowIndex)
                        : null;
                final PromusSegment aboveData = aboveIndex > 0
                        ? (PromusSegment) data.getSegment(aboveIndex)
                        : null;
                final PromusSegment leftData = leftIndex > 0
                        ? (PromusSegment) data.getSegment(leftIndex)
                        : null;
                final PromusSegment rightData = rightIndex > 0
                        ? (PromusSegment) data.getSegment(rightIndex)
                        : null;
                if (belowData != null) {
                    final List<PromusEntry> others = overlappingEntries(belowData, start, end);
                    if (!others.isEmpty()) {
                        addEntries(others, belowIndex, block.getMembers(), nextTodoList);
                        block.includeColumn(rowOf(belowIndex));
                    }
                }
                if (aboveData != null) {
                    final List<PromusEntry> others = overlappingEntries(aboveData, start, end);
                    if (!others.isEmpty()) {
                        addEntries(others, aboveIndex, block.getMembers(), nextTodoList);
                        block.includeColumn(rowOf(aboveIndex));
                    }
                }
                if (leftData != null) {
                    final List<PromusEntry> others = overlappingEntries(leftData, start, end);
                    if (!others.isEmpty()) {
                        addEntries(others, leftIndex, block.getMembers(), nextTodoList);
                        block.includeRow(columnOf(leftIndex));
                    }
                }
                if (rightData != null) {
                    final List<PromusEntry> others = overlappingEntries(rightData, start, end);
                    if (!others.isEmpty()) {
                        addEntries(others, rightIndex, block.getMembers(), nextTodoList);
                        block.includeRow(columnOf(rightIndex));
                    }
                }
            }
            todoList = nextTodoList;
        }
        return block;
    }

    /**
     * To avoid repetitions: add items to the to-do list and the block members if
     * they are not already block members.
     */
    private void addEntries(List<PromusEntry> others,
            int index,
            List<BlockEntry> blockMembers,
            List<BlockEntry> nextTodoList) {
        for (PromusEntry other : others) {
            final var entry = new BlockEntry(other, index);
            // Record equality needs both the same entry and the same index. The linear search
            // makes the cost grow quadratically with block size.
            if (!blockMembers.contains(entry)) {
                nextTodoList.add(entry);
                blockMembers.add(entry);
            }
        }
    }

    /**
     * Return a list of entries overlapping with the start (inclusive) to end
     * (exclusive) sample range in the given line data.
     */
    private List<PromusEntry> overlappingEntries(PromusSegment lineData,
            int start,
            int end) {
        final List<PromusEntry> result = new ArrayList<>();
        for (PromusEntry candidate : lineData.getEntries()) {
            if (rangesOverlap(start, end, candidate.getStart(), candidate.getStart()
                    + candidate.getLength())) {
                result.add(candidate);
            }
        }
        return result;
    }

    private static boolean rangesOverlap(int start1,
            int end1,
            int start2,
            int end2) {
        // Ranges are half-open, so touching ranges do not overlap: [0,5) and [5,8) give false,
        // while [0,5) and [4,8) give true.
        if (end2 <= start1) {
            return false;
        } else {
            return start2 < end1;
        }
    }

    /**
     * Box below the given box. If this does not exist, return -1
     *
     * @return an index
     */
    private int belowIndex(int indexInTable) {
        // One row down. Example: with columnCount 4, index 6 gives 10.
        int result = indexInTable + columnCount;
        if (result > promusData.getGrid().cells.length) {
            result = -1;
        }
        return result;
    }

    /**
     * Box above the given box. If this does not exist, return -1
     *
     * @return an index
     */
    private int aboveIndex(int indexInTable) {
        // One row up. Example: with columnCount 4, index 6 gives 2. Callers also treat a result of
        // 0 as absent.
        int result = indexInTable - columnCount;
        if (result < 0) {
            result = -1;
        }
        return result;
    }

    /**
     * Box left of a given box. If this does not exist, return -1.
     *
     * @return an index
     */
    private int leftIndex(int indexInTable) {
        // With one-based indices, the first column satisfies (index - 1) % columnCount == 0.
        // Example: with columnCount 4, index 5 gives -1 and index 6 gives 5.
        if ((indexInTable - 1) % columnCount == 0) {
            // No column exists to the left.
            return -1;
        } else {
            return indexInTable - 1;
        }
    }

    /**
     * Box right of a given box. If this does not exist, return -1.
     *
     * @return an index
     */
    private int rightIndex(int indexInTable) {
        // Example: with columnCount 4, index 4 gives 5, which starts a new row, so the result is
        // -1; index 3 gives 4.
        int maybeResult = indexInTable + 1;
        if ((maybeResult - 1) % columnCount == 0) {
            // No column exists to the right.
            return -1;
        } else {
            return maybeResult;
        }
    }

    /**
     * Example: with columnCount 4, index 8 is row 2 and index 9 is row 3.
     */
    private int rowOf(int indexInTable) {
        return (indexInTable - 1) / columnCount + 1;
    }

    private int columnOf(int indexInTable) {
        // Example: with columnCount 4, index 8 is column 4 and index 9 is column 1.
        return (indexInTable - 1) % columnCount + 1;
    }

    private void printStatistics() {
        // Printed to standard output once the stream ends.
        System.out.println("Total time: " + totalTimer.getTotal());
        System.out.println("Block extraction time: "
                + extractionTimer.getTotal());
        System.out.println("mKeptSamples = " + keptSamples);
        System.out.println("mRemovedSamples = " + removedSamples);
    }

}
