/*
 * Keeps the latest calibration for each data source, filled by selection events and read back as a
 * stream through the calibration-source interface. The map is concurrent, so streaming it while a
 * selection event updates it does not fail.
 */
package no.torteno.profos.gui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.profos.core.data.CalibrationSource;
import no.torteno.profos.core.data.DataSelection;
import no.torteno.profos.core.data.DataSource;
import no.torteno.profos.core.data.SonarData;
import no.torteno.tools.calibration.Calibration;
import no.torteno.tools.observable.Listener;

import org.jetbrains.annotations.Nullable;

final class CalibrationCache implements CalibrationSource, Listener<Optional<DataSelection>> {

    private final Map<DataSource, Calibration> entries
            = new ConcurrentHashMap();

    @Override
    public Stream<Calibration> calibrations() {
        return entries.values().stream();
    }

    @Override
    public void listen(Optional<DataSelection> cal) {
        if (cal.isEmpty()) {
            entries.clear();
            return;
        }

        putEntry(cal.get().getOmni());
        putEntry(cal.get().getVertical());
    }

    private void putEntry(
            @Nullable
            SonarData data) {
        if (data == null) {
            return;
        }

        DataSource key = data.getSource();
        Calibration value = data.getChannel().getCalibration();
        entries.put(key, value);
    }

}
