// Stand-in for the processing engine's info command's module entry: one registered module, as written to JSON.
package no.torteno.korona.cli.commands.pojo;

import org.jetbrains.annotations.Nullable;

/**
 * The fields of a {@code ModuleInfoCollector.ModuleInfo}: group (null at the top level), module class, name and
 * description.
 */
public final class KoronaModuleInfo {
    @Nullable
    public String group;
    public String type;
    public String name;
    public String description;

    public KoronaModuleInfo(@Nullable String group, String type, String name, String description) {
        this.group = group;
        this.type = type;
        this.name = name;
        this.description = description;
    }
}
