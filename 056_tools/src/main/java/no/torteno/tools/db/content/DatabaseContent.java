/*
 * Collects rows per table in a map kept in table order, each table starting with an empty list;
 * applyTo writes them through the database's SessionRunner.run, in one session and transaction,
 * and waits until done.
 */
package no.torteno.tools.db.content;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;

/**
 * The default rows of a database's tables, written over what it holds. The rows are those added to
 * {@link #getEntities}; the content folder holds no rows of its own yet.
 */
public class DatabaseContent {
    private final Path folder;
    private final Map<Class<? extends PersistentObject>, List<Object>> entities = new LinkedHashMap<>();

    public DatabaseContent(List<Class<? extends PersistentObject>> tables, Path folder) {
        this.folder = folder;
        tables.forEach(table -> entities.put(table, new ArrayList<>()));
    }

    public Path getFolder() {
        return folder;
    }

    /** The rows of each table, in table order. */
    public Map<Class<? extends PersistentObject>, List<Object>> getEntities() {
        // The live map: rows added to these lists are the ones applyTo writes.
        return entities;
    }

    /**
     * Empties the tables the predicate picks, then stores (or updates) every row, in one session.
     *
     * @throws IOException when the content can't be read
     */
    public void applyTo(Database database, Predicate<Class<? extends PersistentObject>> explicitDelete)
            throws IOException {
        database.getSessionRunner().run(session -> {
            // Every picked table is emptied, in table order, before any row is saved; if any
            // statement throws, deletes and saves roll back together.
            for (Class<? extends PersistentObject> table : entities.keySet()) {
                if (explicitDelete.test(table)) {
                    session.createQuery("delete from " + table.getName()).executeUpdate();
                }
            }
            // saveOrUpdate inserts or updates each row, as Hibernate decides from its identifier.
            entities.values().forEach(rows -> rows.forEach(session::saveOrUpdate));
        });
    }
}
