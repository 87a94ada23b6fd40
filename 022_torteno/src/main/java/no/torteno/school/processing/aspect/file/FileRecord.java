/*
 * Fills a single text column with the data file name of each ping as the per-ping aspects are
 * computed.
 */
package no.torteno.school.processing.aspect.file;

import java.util.List;

import no.torteno.aspect.ColumnItem;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.tools.param.ParameterName;

/**
 * The name of the data file each ping of the school is from.
 */
public final class FileRecord extends ColumnItem {

    private final FileNameColumn file = new FileNameColumn(new ParameterName("File"));

    FileRecord(FileSource source) {
        super(source);
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(file);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        // The work lives in isAvailable, whose true result is ignored here; calling it is what
        // sets the column.
        isAvailable(ping, schedule);
    }

    @Override
    public boolean isAvailable(Ping ping, PingCache schedule) {
        // Availability checks also set the name, so the column holds the name for the last ping
        // checked.
        file.setText(ping.getEntry().getFileName());
        return true;
    }
}
