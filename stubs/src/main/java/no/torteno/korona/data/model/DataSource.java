// Stand-in for the processing engine's ping reader of a data set: what it reads a ping with.
package no.torteno.korona.data.model;

public class DataSource {
    private final DataInfo info;

    public DataSource(DataInfo info) {
        this.info = info;
    }
}
