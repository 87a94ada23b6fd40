/*
 * Mutable export record of one school, with public fields; the ping list starts out empty, never
 * null, for the caller to fill.
 */
package no.torteno.profos.export.json;

import java.util.ArrayList;
import java.util.List;

/**
 * One school of the sample data export: its id and its pings.
 */
public class SchoolData {

    public int school;
    public List<PingData> pings = new ArrayList<>();

    public SchoolData(int school) {
        this.school = school;
    }
}
