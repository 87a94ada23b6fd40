// Stand-in for the desktop host's export info: what an export file says about itself (format version, export, units).
package no.torteno.lsss.tasks.export.info;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Written as JSON from its fields; the units map each exported value's label to its unit symbol.
 */
public class ExportInfo {
    public final String version;
    public final String export;
    public final Map<String, Object> parameters = new LinkedHashMap<>();
    public final Map<String, String> units = new LinkedHashMap<>();
    public final List<String> comments = new ArrayList<>();

    public ExportInfo(String version, String export) {
        this.version = version;
        this.export = export;
    }
}
