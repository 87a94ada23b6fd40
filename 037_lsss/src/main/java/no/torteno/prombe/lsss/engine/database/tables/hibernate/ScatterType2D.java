/*
 * Represents a 2D scatter type as a short identifier with a name and a set of linked Scatter2D
 * objects, extending PersistentObject. Both getPrimaryKey and the @Id getter expose the
 * identifier. Equality and hashing use the identifier and name but not the linked set.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;
import java.util.Set;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

public class ScatterType2D
        extends PersistentObject {

    private short scatterType2D;
    private String scatterType2DName;
    private Set<Scatter2D> scatter2Ds;

    public ScatterType2D() {
    }

    /**
     * Stores the name as given, so a null passed here stays null, unlike setScatterType2DName.
     */
    public ScatterType2D(short scatterType2D, String scatterType2DName) {
        this.scatterType2D = scatterType2D;
        this.scatterType2DName = scatterType2DName;
    }

    /**
     * Returns the short identifier boxed as a Short.
     */
    public Object getPrimaryKey() {
        return this.scatterType2D;
    }

    @Id
    public short getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    public String getScatterType2DName() {
        return scatterType2DName;
    }

    public void setScatterType2DName(String scatterType2DName) {
        // Passes the name through the inherited nullToEmpty before storing it.
        this.scatterType2DName = nullToEmpty(scatterType2DName);
    }

    public Set<Scatter2D> getScatter2Ds() {
        return scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        // Keeps the caller's set itself, not a copy, so later changes to that set show through
        // getScatter2Ds.
        this.scatter2Ds = scatter2Ds;
    }

    @Override
    public String toString() {
        return "ScatterType2D{"
                + "mScatterType2D=" + scatterType2D
                + ", mScatterType2DName='" + scatterType2DName
                + '\''
                + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScatterType2D)) {
            return false;
        }
        ScatterType2D other = (ScatterType2D)obj;

        return scatterType2D == other.scatterType2D
                && Objects.equals(scatterType2DName, other.scatterType2DName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scatterType2D, scatterType2DName);
    }

}
