/*
 * Supplies a stream of calibration sources; EchogramData implements it from the folders of the
 * loaded files.
 */
package no.torteno.profos.model.data;

import java.util.stream.Stream;

import no.torteno.korona.data.reader.calibration.table.CalibrationTable;

/**
 * The calibrations of the data the views show, one for each ping entry they come from, for its beam mode.
 */
public interface ResultSource {

    Stream<CalibrationTable.Source> values();
}
