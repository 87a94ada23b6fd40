// Stand-in for the processing engine's angular grid base: an angular grid known by the id of the data it describes.
package no.torteno.korona.data.grid.angular;

public abstract class AbstractAngularGrid implements AngularGrid {
    private final long id;

    protected AbstractAngularGrid(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
