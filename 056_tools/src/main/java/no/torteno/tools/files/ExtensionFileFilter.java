/*
 * Accepts directories and any file whose name ends with one of the configured suffixes, and works
 * both as a Swing file-chooser filter and as an NIO PathMatcher. accept converts the File to a
 * Path and delegates to matches. The suffix set drops duplicates and keeps insertion order, which
 * sets the order shown in the description. The description is built on the first request and
 * cached after that.
 */
package no.torteno.tools.files;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

/**
 * A file filter based on file name extensions.
 */
public class ExtensionFileFilter extends FileFilter implements PathMatcher {
    private final String label;
    private final Set<String> extensions = new LinkedHashSet<>();
    @Nullable
    private String description;

    /**
     * Constructs a filter using the given extensions.
     *
     * @param label           a label to be used in the default description
     * @param extensions      extensions to accept, e.g. ".txt"
     */
    public ExtensionFileFilter(final String label, final String... extensions) {
        this(label, Arrays.asList(extensions));
    }

    /**
     * Constructs a filter using the given extensions.
     *
     * @param label           a label to be used in the default description
     * @param extensions      extensions to accept, e.g. ".txt"
     */
    public ExtensionFileFilter(final String label, final Collection<String> extensions) {
        this.label = label;
        this.extensions.addAll(extensions);
    }

    @Override
    public String getDescription() {
        // Once built, the description is cached, so extensions added later through addExtensions
        // do not appear in it.
        if (description == null) {
            description = buildDescription();
        }
        return description;
    }

    private String buildDescription() {
        // For label "Text" with extensions ".txt" and ".md" this yields "Text (*.txt, *.md)". With
        // no extensions it yields "Text ()".
        final StringBuilder sb = new StringBuilder(label);
        sb.append(" (");
        boolean any = false;
        for (final String extension : extensions) {
            if (any) {
                sb.append(", ");
            }
            sb.append('*').append(extension);
            any = true;
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public boolean accept(final File f) {
        try {
            return matches(f.toPath());
        } catch (final InvalidPathException ex) {
            // A File that cannot be converted to a Path is accepted rather than hidden.
            return true;
        }
    }

    @Override
    public boolean matches(final Path path) {
        // Directories always match, so a chooser can still navigate into them.
        if (Files.isDirectory(path)) {
            return true;
        }
        final Path fileName = path.getFileName();
        // A path with no name element, such as a root, is accepted.
        if (fileName == null) {
            return true;
        }
        final String name = fileName.toString();
        for (final String extension : extensions) {
            // This is a plain, case-sensitive suffix test and no dot is added, so the extension
            // "txt" would also match "ftxt".
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public void addExtensions(final Collection<String> extensions) {
        this.extensions.addAll(extensions);
    }
}
