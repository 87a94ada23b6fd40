/*
 * Writes the school's id into one column for each ping, so every per-ping row carries the same id.
 */
package no.torteno.school.processing.aspect.id;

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
 * The school's id on each of its pings, so per-ping rows carry it.
 */
public final class IdDetail extends ColumnItem {

    private final IdColumn id = new IdColumn(new ParameterName("Id"));

    IdDetail(IdDetailSource source) {
        super(source);
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(id);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        // The id comes from the school alone; mask, ping and settings play no part, so every ping
        // of a school gets the same value.
        id.setValue(school.getId());
    }
}
