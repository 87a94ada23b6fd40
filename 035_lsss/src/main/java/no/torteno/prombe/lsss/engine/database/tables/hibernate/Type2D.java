/*
 * Persistent lookup row that pairs a short key with a name and the ScatterObject2D rows linked to
 * it. The key serves as both the JPA identifier and the inherited primary key.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;
import java.util.Set;

import no.torteno.tools.persistence.PersistentObject;

public class Type2D  extends PersistentObject {

    private short type2D;
    private String type2DName;

    private Set<ScatterObject2D> scatterObject2Ds;

    /**
     * The short key is autoboxed to a Short here.
     */
    public Object getPrimaryKey() {
        return type2D;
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
        return "Type2D{" +
                "type2D=" + type2D +
                ", type2DName='" + type2DName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Type2D)) return false;
        Type2D type2D1 = (Type2D) o;
        // The linked set is left out, so loading or changing it never alters equals or hashCode.
        return this.type2D == type2D1.type2D
                && Objects.equals(this.type2DName, type2D1.type2DName);
    }

    @Override
    public int hashCode() {
        // Example: key 3 with a null name gives 31*3 + 0 = 93, since Objects.hashCode returns 0
        // for null.
        return 31 * type2D + Objects.hashCode(type2DName);
    }
}
