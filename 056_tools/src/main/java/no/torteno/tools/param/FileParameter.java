package no.torteno.tools.param;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An optional path to a file or a directory, as its kind allows.
 */
public class FileParameter extends OptionalParameter<Path> {

    public FileParameter(ParameterName name, @Nullable Path path, NodeKind kind, String label) {
        // A path that does not exist yet passes: its kind is not known until it is made.
        super(name, Optional.ofNullable(path), Unit.NONE, label, Converters.OPTIONAL_PATH,
                p -> kind == NodeKind.FILES && Files.isDirectory(p) ? "Must be a file"
                        : kind == NodeKind.DIRECTORIES && Files.isRegularFile(p) ? "Must be a directory" : null);
    }

    @Nullable
    public Path getPath() {
        return getValue().orElse(null);
    }
}
