/*
 * Base for a named group of extra tables: a subclass passes its name to the constructor and lists
 * the persistent classes whose tables the database should also hold.
 */
package no.torteno.tools.db.schema;

import java.util.List;

import no.torteno.tools.persistence.PersistentObject;

/**
 * A named set of tables a database holds beside its core tables (a plug-in's own tables).
 */
public abstract class SchemaDefinition {
    private final String name;

    protected SchemaDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract List<Class<? extends PersistentObject>> getTableClasses();
}
