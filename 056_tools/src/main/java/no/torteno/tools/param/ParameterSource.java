package no.torteno.tools.param;

import java.util.List;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter source can be used to provide a list of parameters to a {@link ParameterSet} and
 * optionally customize how the xml is generated.
 */
@FunctionalInterface
public interface ParameterSource {

    /**
     * The ordered list of parameters.
     */
    List<? extends Parameter<?>> getParameters();

    /**
     * Check if ``element`` refers to parameter ``id``.
     * <p>
     * Only implement this if you need to generate custom xml
     */
    default boolean matchesElement(String id, Element element) {
        return false;
    }

    /**
     * Find a parameter that matches the given ``id``.
     * <p>
     * The default method returns null.
     * <p>
     * Only implement this if you need to generate custom xml
     */
    @Nullable
    default Parameter<?> findParameter(String id) {
        return null;
    }
}
