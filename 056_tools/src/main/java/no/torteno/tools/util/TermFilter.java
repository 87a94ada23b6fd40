/*
 * Splits a filter string on whitespace into terms. A term starting with "-" is an exclusion, a
 * lone "-" is ignored, and any other term is an inclusion. A list of values passes when
 * MathUtils.matches finds no exclusion in any value and finds each inclusion in at least one
 * value. For example, "foo -bar" passes ["foo1", "x"] when foo matches foo1 and bar matches
 * neither value.
 */
package no.torteno.tools.util;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import no.torteno.tools.MathUtils;

public class TermFilter implements Predicate {

    private final List<String> excludes = new ArrayList<>();
    private final List<String> includes = new ArrayList<>();

    public TermFilter(String filter) {
        // A blank or empty filter yields no terms, so every value passes.
        for (String part : Splitter.on(Pattern.compile("\\s+"))
                .omitEmptyStrings().split(filter)) {
            if (part.startsWith("-")) {
                if (part.length() > 1) {
                    excludes.add(part.substring(1));
                }
            } else {
                includes.add(part);
            }
        }
    }

    public boolean matches(String value) {
        return matchesAll(List.of(value));
    }

    public boolean matchesAll(List<String> values) {
        for (String exclude : excludes) {
            if (values.stream().anyMatch(v -> MathUtils.matches(v, exclude))) {
                return false;
            }
        }
        for (String include : includes) {
            if (values.stream().noneMatch(v -> MathUtils.matches(v, include))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean test(Object value) {
        // The argument is cast to String, so a value of another type throws ClassCastException.
        return matches((String) value);
    }

}
