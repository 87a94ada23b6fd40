/*
 * Static helpers that walk two parameter collections in step and pair the elements by position, to
 * copy, compare or hash their values. Each helper dispatches on the kind of parameter: validated
 * parameters use their value, groups recurse into their children, and no-value parameters are
 * skipped or counted as equal. Any other kind throws InternalException.
 */
package no.torteno.tools.param;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import no.torteno.tools.InternalException;

public class ParameterUtils {
    private ParameterUtils() {
    }

    /**
     * Pairing stops at the shorter collection and extra parameters on either side are left as they
     * are; for example, three in from and two in to copy two pairs.
     */
    public static void copyValues(Collection<? extends Parameter<?>> from, Collection<? extends Parameter<?>> to) {
        Iterator<? extends Parameter<?>> fromIterator = from.iterator();
        Iterator<? extends Parameter<?>> toIterator = to.iterator();
        while (fromIterator.hasNext() && toIterator.hasNext()) {
            copyValue(fromIterator.next(), toIterator.next());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void copyValue(Parameter<T> from, Parameter<?> to) {
        if (from instanceof ValidatedParameter) {
            ((ValidatedParameter<T>) from).setValue((T) to.getValue());
        } else if (from instanceof ParameterGroup) {
            // Assumes to is a group too, since the cast to ParameterGroup fails otherwise.
            copyValues(((ParameterGroup<?>) from).getParameters(), ((ParameterGroup<?>) to).getParameters());
        } else if (from instanceof NoValueParameter) {
            //noop
        } else {
            throw new InternalException(Objects.toString(from));
        }
    }

    public static boolean sameValues(Collection<? extends Parameter<?>> a, Collection<? extends Parameter<?>> b) {
        // Checking the sizes first lets the loop below advance bi without calling hasNext.
        if (a.size() != b.size()) {
            return false;
        }
        Iterator<? extends Parameter<?>> ai = a.iterator();
        Iterator<? extends Parameter<?>> bi = b.iterator();
        while (ai.hasNext()) {
            if (!sameValue(ai.next(), bi.next())) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static boolean sameValue(Parameter<?> from, Parameter<?> to) {
        // A validated parameter paired with any other kind gives false rather than an error.
        if (from instanceof ValidatedParameter) {
            return to instanceof ValidatedParameter
                    && from.getValue().equals(to.getValue());
        } else if (from instanceof ParameterGroup) {
            return to instanceof ParameterGroup
                    && sameValues(((ParameterGroup<?>) from).getParameters(), ((ParameterGroup<?>) to).getParameters());
        } else if (from instanceof NoValueParameter) {
            // All no-value parameters count as equal to one another, whatever their type.
            return to instanceof NoValueParameter;
        } else {
            throw new InternalException(Objects.toString(from));
        }
    }

    /**
     * Same multiply-by-31 scheme as List.hashCode, so order matters: swapping two parameters that
     * hold different values changes the result.
     */
    public static int hashValues(Collection<? extends Parameter<?>> parameters) {
        int result = 1;
        for (Parameter<?> parameter : parameters) {
            result = 31 * result + hashValue(parameter);
        }
        return result;
    }

    public static int hashValue(Parameter<?> parameter) {
        if (parameter instanceof ValidatedParameter) {
            return parameter.getValue().hashCode();
        } else if (parameter instanceof ParameterGroup) {
            return hashValues(((ParameterGroup<?>) parameter).getParameters());
        } else if (parameter instanceof NoValueParameter) {
            // Every no-value parameter hashes to the same constant, which fits sameValue treating
            // them all as equal.
            return 1;
        } else {
            throw new InternalException(Objects.toString(parameter));
        }
    }
}
