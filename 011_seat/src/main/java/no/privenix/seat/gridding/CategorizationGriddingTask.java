/*
 * Sums each ping's categorised echo into depth cells for each time span and hands each span's
 * cells to a writer. The engine calls processRecords once per ping and then finish. A change of
 * span, or finish, writes the current GridFileWriter. This task fills that writer's cellsByIndex
 * and touchedCells directly. The grid sizes are read from the module on every ping, while the
 * output path and the ignorable names are read once, at construction.
 */
package no.privenix.seat.gridding;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.computation.ChannelTask;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.model.Category;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.WriteOnce;

import org.jetbrains.annotations.Nullable;

/**
 * One run of the gridding: the pings of each span of HorizontalGridSize seconds (counted from the epoch) go to one
 * GridFileWriter, written when the next span begins and at the end. Each sample's sA (its sV times its length) is added to its category in
 * its VerticalGridSize cell; samples with no category or an ignorable one add nothing. A cell's weight counts the
 * pings with samples in it, so the written values are the mean sA per ping.
 */
class CategorizationGriddingTask extends ChannelTask {
    final CategorizationGridding module;
    private final ModuleContainer dataSource;
    private final DataContext context;
    /**
     * One-based; the first channel is gridded.
     */
    final int channelNumber = 1;
    final Path outputPath;
    /**
     * Set once, in the constructor, from the context's categories.
     */
    final WriteOnce<List<Category>> categories = new WriteOnce<>();
    /**
     * The highest category index in the context, or 0 when it has none.
     */
    final int maxCategoryIndex;
    final Map<Integer, CellStatistics> cellsByPing = new HashMap<>();
    /**
     * Names only; samples are matched by category name, not by index.
     */
    private final Set<String> ignorableCategories;
    @Nullable
    private GridFileWriter writer;
    /**
     * The span number of the current writer; it means something only while writer is non-null.
     */
    private long span;

    CategorizationGriddingTask(CategorizationGridding module, ModuleContainer dataSource, DataContext context) {
        this.module = module;
        this.dataSource = dataSource;
        this.context = context;
        outputPath = module.outputDirectory.getPath();
        categories.setValue(context.getCategories());
        maxCategoryIndex = context.getCategories().stream().mapToInt(Category::getIndex).max().orElse(0);
        ignorableCategories = new HashSet<>(module.ignorableCategories.getValue());
    }

    ModuleContainer getDataSource() {
        return dataSource;
    }

    DataContext getContext() {
        return context;
    }

    @Override
    protected void processRecords(Ping ping) {
        // Pings without channel 1 are skipped entirely: they neither start a span nor add weight.
        ChannelData data = ping.getChannel(channelNumber);
        if (data == null) {
            return;
        }
        // span = floor(epoch ms / (size × 1000)); with a 60 s size, 70 000 ms gives span 1, which
        // covers 60 000 to 119 999 ms.
        long pingSpan = (long) Math.floor(ping.getTimeMillis() / (module.horizontalGridSize.getValue() * 1000.0));
        // The first usable ping, or any ping in a different span (even an earlier one), writes the
        // current writer and starts a new one; other pings only extend its last ping.
        if (writer == null || pingSpan != span) {
            if (writer != null) {
                writer.writeJson();
            }
            writer = new GridFileWriter(this, data);
            span = pingSpan;
        } else {
            writer.updateLastPing(ping);
        }

        float cellHeight = module.verticalGridSize.getValue();
        for (int i = 0; i < data.getValues().length; i++) {
            // With 2 m cells, a range of 3.5 m gives cell 1, which starts at 2.0 m.
            int cellIndex = (int) Math.floor(data.getRangeAt(i) / cellHeight);
            // Every sample's cell is created and marked as touched, whether or not it has a
            // category, so the weight counts every cell the ping reaches.
            CellStatistics cell = writer.cellsByIndex.computeIfAbsent(cellIndex, index -> new CellStatistics(this, index * cellHeight));
            writer.touchedCells.add(cellIndex);
            Category category = data.getCategory(i);
            if (category != null && !ignorableCategories.contains(category.getName())) {
                // The added sA is the linear sample value times the sample distance.
                cell.addValue(null, category.getIndex(), data.getValues()[i] * data.getSampleDistance());
            }
        }
        // Each cell touched by this ping gains one unit of weight; clearing the set afterwards
        // keeps the next ping from counting these cells again.
        for (int cellIndex : writer.touchedCells) {
            writer.cellsByIndex.get(cellIndex).totalWeight++;
        }
        writer.touchedCells.clear();
    }

    @Override
    protected void finish() {
        // When no ping had channel 1, writer stays null and nothing is written.
        if (writer != null) {
            writer.writeJson();
        }
    }
}
