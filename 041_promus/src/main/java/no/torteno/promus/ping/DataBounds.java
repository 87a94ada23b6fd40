/*
 * Scans a field's sector grid, where a row is a beam position within a sector and a column is a
 * sector, for beams that exist and have samples, and reports the outermost rows and columns found.
 * Each public method reads the PromusSectorConfig attachment and returns 0 when it is missing, and
 * the private helpers test one whole row or column through getBeamIndex.
 */
package no.torteno.promus.ping;

import no.torteno.korona.data.field.Field;
import no.torteno.promus.sector.PromusSectorConfig;

/**
 * Finds the first and last rows and columns of a field's sector grid that hold a beam
 * with samples. The results are one-based.
 */
public final class DataBounds {

    private DataBounds() {
        // Utility class
    }

    /** One-based index of the first row with data; the row count plus one if there is none. */
    public static int firstUsedRow(Field series) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config == null) {
            return 0;
        }
        // Scans from the first row; e.g. with 4 beams per sector and data only in zero-based rows
        // 1 and 2 this returns 2, while lastUsedRow returns 3.
        for (int i = 0; i < config.getBeamsPerSector(); i++) {
            if (hasDataInRow(series, i)) {
                return 1 + i;
            }
        }
        // On an empty grid this is past the last row and lastUsedRow gives 0, so first greater
        // than last means no data.
        return 1 + config.getBeamsPerSector();
    }

    /** One-based index of the last row with data; 0 if there is none. */
    public static int lastUsedRow(Field series) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config == null) {
            return 0;
        }
        for (int i = config.getBeamsPerSector() - 1; i >= 0; i--) {
            if (hasDataInRow(series, i)) {
                return 1 + i;
            }
        }
        return 0;
    }

    /**
     * One-based index of the first sector with data; the sector count plus one if there is none.
     */
    public static int firstUsedColumn(Field series) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config == null) {
            return 0;
        }
        for (int i = 0; i < config.getSectorCount(); i++) {
            if (hasDataInColumn(series, i)) {
                return 1 + i;
            }
        }
        return 1 + config.getSectorCount();
    }

    /**
     * One-based index of the last sector with data; 0 if there is none.
     */
    public static int lastUsedColumn(Field series) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config == null) {
            return 0;
        }
        for (int i = config.getSectorCount() - 1; i >= 0; i--) {
            if (hasDataInColumn(series, i)) {
                return 1 + i;
            }
        }
        return 0;
    }

    /**
     * True if any beam position in the given zero-based sector holds a beam with samples; false
     * without a config.
     */
    private static boolean hasDataInColumn(Field series, int columnIndex) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config != null) {
            for (int i = 0; i < config.getBeamsPerSector(); i++) {
                var beam = series.getBeam(config.getBeamIndex(i, columnIndex));
                if (beam != null && beam.getSampleCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test across every sector for one zero-based beam position; the unbraced if guards the
     * whole loop.
     */
    private static boolean hasDataInRow(Field series, int rowIndex) {
        var config = (PromusSectorConfig) series.getAttachments().get(PromusSectorConfig.class);
        if (config != null)
        for (int i = 0; i < config.getSectorCount(); i++) {
            var beam = series.getBeam(config.getBeamIndex(rowIndex, i));
            if (beam != null && beam.getSampleCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
