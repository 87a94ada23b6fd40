// Stand-in for the desktop host's matching of phantom echogram files to the raw files they were made from.
package no.torteno.lsss.phantom.echogram;

import java.nio.file.Path;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public final class PhantomFileMatcher {
    private PhantomFileMatcher() {
    }

    /**
     * Each raw file to the phantom file whose name starts with the raw file's name less its extension; raw files
     * without one are left out.
     */
    public static NavigableMap<Path, Path> match(List<Path> phantomFiles, List<Path> rawFiles) {
        NavigableMap<Path, Path> matches = new TreeMap<>();
        for (Path raw : rawFiles) {
            String name = raw.getFileName().toString();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            phantomFiles.stream().filter(p -> p.getFileName().toString().startsWith(base)).findFirst()
                    .ifPresent(p -> matches.put(raw, p));
        }
        return matches;
    }
}
