// Stand-in for the processing engine's sparse voxel grid (no.torteno.korona.util.index.sparse): the cells of a
// regular 3D grid that points fell in, kept per (x, y) column as runs of z cells.
package no.torteno.korona.util.index.sparse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.IntStream;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Cells are numbered along each axis from the axis's origin in steps of its cell size (negative numbers below the
 * origin). {@link #getRows} holds, per x cell number, the columns by y cell number; a column's runs are pairs of
 * (the z number just above the run's top cell, the run's lowest z number): where the run ends and starts.
 */
public final class SparseGrid {

    /** One axis of the grid: where cell 0 starts and how wide a cell is. */
    public record Axis(double origin, double step) {
        int cellOf(double value) {
            return (int) Math.floor((value - origin) / step);
        }
    }

    /** The filled z cells of one (x, y) column. */
    public static final class Column {
        /** The filled z numbers (they may be negative), lowest first. */
        private final TreeSet<Integer> cells = new TreeSet<>();

        /** Pairs of (top z number + 1, lowest z number): the z ends of each run, lowest run first. */
        public int[] toArray() {
            IntStream.Builder runs = IntStream.builder();
            Integer start = cells.isEmpty() ? null : cells.first();
            while (start != null) {
                int end = start + 1;
                while (cells.contains(end)) {
                    end++;
                }
                runs.add(end).add(start);
                start = cells.higher(end);
            }
            return runs.build().toArray();
        }

        void add(int z) {
            cells.add(z);
        }

        int count() {
            return cells.size();
        }
    }

    private final Axis x;
    private final Axis y;
    private final Axis z;
    private final NavigableMap<Integer, NavigableMap<Integer, Column>> rows = new TreeMap<>();

    public SparseGrid(Axis x, Axis y, Axis z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Reads a grid as {@link #write} wrote it. */
    public SparseGrid(DataInputStream in) throws IOException {
        this(new Axis(in.readDouble(), in.readDouble()), new Axis(in.readDouble(), in.readDouble()),
                new Axis(in.readDouble(), in.readDouble()));
        int columns = in.readInt();
        for (int c = 0; c < columns; c++) {
            Column column = column(in.readInt(), in.readInt());
            int runs = in.readInt();
            for (int r = 0; r < runs; r++) {
                int top = in.readInt();
                int bottom = in.readInt();
                for (int k = bottom; k < top; k++) {
                    column.add(k);
                }
            }
        }
    }

    public void write(DataOutputStream out) throws IOException {
        for (Axis axis : List.of(x, y, z)) {
            out.writeDouble(axis.origin());
            out.writeDouble(axis.step());
        }
        out.writeInt(rows.values().stream().mapToInt(Map::size).sum());
        for (Map.Entry<Integer, NavigableMap<Integer, Column>> row : rows.entrySet()) {
            for (Map.Entry<Integer, Column> column : row.getValue().entrySet()) {
                out.writeInt(row.getKey());
                out.writeInt(column.getKey());
                int[] runs = column.getValue().toArray();
                out.writeInt(runs.length / 2);
                for (int value : runs) {
                    out.writeInt(value);
                }
            }
        }
    }

    private Column column(int cellX, int cellY) {
        return rows.computeIfAbsent(cellX, k -> new TreeMap<>()).computeIfAbsent(cellY, k -> new Column());
    }

    /** Fills the cell each point lies in. */
    public void addSegments(List<Vector3> points) {
        for (Vector3 p : points) {
            column(x.cellOf(p.x), y.cellOf(p.y)).add(z.cellOf(p.z));
        }
    }

    /** Fills the other grid's cells here too (the grids share their axes). */
    public void merge(SparseGrid other) {
        for (Map.Entry<Integer, NavigableMap<Integer, Column>> row : other.rows.entrySet()) {
            for (Map.Entry<Integer, Column> column : row.getValue().entrySet()) {
                column(row.getKey(), column.getKey()).cells.addAll(column.getValue().cells);
            }
        }
    }

    /** The filled cells' volume. */
    public double getVolume() {
        long cells = 0;
        for (NavigableMap<Integer, Column> row : rows.values()) {
            for (Column column : row.values()) {
                cells += column.count();
            }
        }
        return cells * getCellSizeX() * getCellSizeY() * getCellSizeZ();
    }

    public double getCellSizeX() {
        return x.step();
    }

    public double getCellSizeY() {
        return y.step();
    }

    public double getCellSizeZ() {
        return z.step();
    }

    public NavigableMap<Integer, NavigableMap<Integer, Column>> getRows() {
        return rows;
    }

    public NavigableMap<Integer, Column> getRow(int cellX) {
        return rows.getOrDefault(cellX, new TreeMap<>());
    }
}
