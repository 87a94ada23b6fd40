/*
 * Stores a nullable path as an Optional converted with Converters.OPTIONAL_PATH, and gives back
 * null when the Optional is empty.
 */
package no.torteno.tools.param;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An optional path to a file or a directory, as its kind allows.
 */
public class FileParameter extends OptionalParameter<Path> {

    public FileParameter(ParameterName name, @Nullable Path path, NodeKind kind, String label) {
        // Paths carry no unit, so Unit.NONE is used.
        super(name, Optional.ofNullable(path), Unit.NONE, label, Converters.OPTIONAL_PATH);
    }

    @Nullable
    public Path getPath() {
        return getValue().orElse(null);
    }
}
