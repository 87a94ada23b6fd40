/*
 * Abstract serializable base that makes each stored row give its primary key, with a helper that
 * turns null text into an empty string.
 */
package no.torteno.tools.persistence;

import java.io.Serializable;

/**
 * Base class of the rows a Hibernate session stores: each subclass gives its key.
 */
public abstract class PersistentObject implements Serializable {

    /**
     * The row's primary key, a simple value or a composite key object.
     */
    public abstract Object getPrimaryKey();

    /**
     * Text columns are stored as "" rather than null.
     */
    protected static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
