/*
 * Collects property-value equality conditions on one entity class and turns them into an HQL query
 * with named parameters. Calls chain fluently: from, then one equal call for each condition. The
 * where and and calls only make the chain easier to read. build freezes the conditions into a
 * Built record, which binds the values and runs in a Hibernate session.
 */
package no.torteno.tools.db.hibernate;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.db.Property;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Builds a query for the rows of a table whose properties equal the given values; the values are passed as
 * parameters.
 */
public final class QueryBuilder<T> {
    private final Class<T> table;
    private final List<Property> properties = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    private QueryBuilder(Class<T> table) {
        this.table = table;
    }

    public static <T> QueryBuilder<T> from(Class<T> table) {
        return new QueryBuilder<>(table);
    }

    /**
     * Only for readability, like and: every condition is joined with " and " whatever words are
     * chained.
     */
    public QueryBuilder<T> where() {
        return this;
    }

    public QueryBuilder<T> and() {
        return this;
    }

    public QueryBuilder<T> equal(Property property, Object value) {
        properties.add(property);
        values.add(value);
        return this;
    }

    public Built<T> build() {
        // Example: two conditions on properties named x and y give "from <class name> a where a.x
        // = :p0 and a.y = :p1"; no conditions give every row.
        StringBuilder hql = new StringBuilder("from ").append(table.getName()).append(" a");
        for (int i = 0; i < properties.size(); i++) {
            hql.append(i == 0 ? " where " : " and ").append("a.").append(properties.get(i).name()).append(" = :p")
                    .append(i);
        }
        // List.copyOf copies the values, so later equal calls don't change this query; it throws
        // NullPointerException if any value is null.
        return new Built<>(table, hql.toString(), List.copyOf(values));
    }

    /**
     * A built query, run in a session.
     */
    public record Built<T>(Class<T> table, String hql, List<Object> values) {

        public List<T> list(Session session) {
            Query<T> query = session.createQuery(hql, table);
            for (int i = 0; i < values.size(); i++) {
                // The names p0, p1, ... follow the order build used, so the i-th value binds to
                // the i-th condition.
                query.setParameter("p" + i, values.get(i));
            }
            return query.getResultList();
        }
    }
}
