/*
 * Represents a 2D type as a short identifier, a name and a set of linked ScatterObject2D objects,
 * extending PersistentObject. Only the implicit no-argument constructor exists, so instances are
 * filled through setters. Equality and hashing use the identifier and name.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;
import java.util.Set;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

public class Type2D
        extends PersistentObject {

    private short type2D;
    private String type2DName;
    private Set<ScatterObject2D> scatterObject2Ds;

    /**
     * Returns the type2D identifier boxed as a Short.
     */
    public Object getPrimaryKey() {
        return this.type2D;
    }

    @Id
    public short getType2D() {
        return type2D;
    }

    public void setType2D(short type2D) {
        this.type2D = type2D;
    }

    public String getType2DName() {
        return type2DName;
    }

    public void setType2DName(String type2DName) {
        // Applies the inherited nullToEmpty to the name before it is stored.
        this.type2DName = nullToEmpty(type2DName);
    }

    public Set<ScatterObject2D> getScatterObject2Ds() {
        return scatterObject2Ds;
    }

    public void setScatterObject2Ds(Set<ScatterObject2D> scatterObject2Ds) {
        this.scatterObject2Ds = scatterObject2Ds;
    }

    @Override
    public String toString() {
        return "Type2D{"
                + "mType2D=" + type2D
                + ", mType2DName='" + type2DName
                + '\''
                + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Type2D)) {
            return false;
        }
        Type2D other = (Type2D)obj;

        // Objects.equals lets two null names compare equal, and the scatterObject2Ds set is left
        // out of both equality and hashing.
        return type2D == other.type2D
                && Objects.equals(type2DName, other.type2DName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type2D, type2DName);
    }

}
