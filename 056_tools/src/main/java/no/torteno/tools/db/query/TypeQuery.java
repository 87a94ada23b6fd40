/*
 * Loads every row of one entity class through a Hibernate stateless session with the HQL "from
 * <class name>", with no filter and no given order.
 */
package no.torteno.tools.db.query;

import java.util.List;

import org.hibernate.StatelessSession;

/**
 * The rows of one table.
 */
public class TypeQuery<T> {
    private final Class<T> table;

    public TypeQuery(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public List<T> list(StatelessSession session) {
        return session.createQuery("from " + table.getName(), table).list();
    }
}
