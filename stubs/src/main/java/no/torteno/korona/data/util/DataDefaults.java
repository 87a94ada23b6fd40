// Stand-in for the processing engine's reading defaults: what a data file is read with, and the notices it gives.
package no.torteno.korona.data.util;

import java.util.ArrayList;
import java.util.List;

public class DataDefaults {
    private final List<String> notices = new ArrayList<>();

    public static DataDefaults defaults() {
        return new DataDefaults();
    }

    /** A remark about the data read, shown to the user. */
    public void addNotice(String notice) {
        notices.add(notice);
    }
}
