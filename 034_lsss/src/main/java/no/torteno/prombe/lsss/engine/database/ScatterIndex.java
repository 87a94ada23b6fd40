package no.torteno.prombe.lsss.engine.database;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;

/**
 * Scatter rows by habitat (their scatter type), each set in time order.
 */
public final class ScatterIndex {
    private final Map<Habitat2D, NavigableSet<Scatter2D>> byHabitat = new EnumMap<>(Habitat2D.class);

    public ScatterIndex() {
        for (Habitat2D habitat : Habitat2D.values()) {
            byHabitat.put(habitat, new TreeSet<>(ScatterUtils.COMPARATOR));
        }
    }

    public ScatterIndex(Collection<Scatter2D> scatters) {
        this();
        scatters.forEach(this::add);
    }

    /** Adds a row to its habitat's set; a row of no known habitat is left out. */
    public void add(Scatter2D scatter) {
        Habitat2D habitat = Habitat2D.fromCode(scatter.getCompId().getScatterType2D());
        if (habitat != null) {
            byHabitat.get(habitat).add(scatter);
        }
    }

    public Map<Habitat2D, NavigableSet<Scatter2D>> getByHabitat() {
        return byHabitat;
    }
}
