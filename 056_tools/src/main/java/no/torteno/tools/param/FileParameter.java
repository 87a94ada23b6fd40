package no.torteno.tools.param;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An optional path to a file or a directory, as its kind allows.
 */
public class FileParameter extends OptionalParameter<Path> {

    private final NodeKind kind;

    public FileParameter(ParameterName name, @Nullable Path path, NodeKind kind, String label) {
        super(name, Optional.ofNullable(path), Unit.NONE, label, Converters.OPTIONAL_PATH);
        this.kind = kind;
    }

    public NodeKind getKind() {
        return kind;
    }

    @Nullable
    public Path getPath() {
        return getValue().orElse(null);
    }
}
