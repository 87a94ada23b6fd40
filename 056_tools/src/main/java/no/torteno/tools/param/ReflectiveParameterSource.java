/*
 * Lists an object's Parameter fields by reflection. The constructor logs a warning once for each
 * field that will not be picked up as intended, and each getParameters call reads the public
 * fields again, skipping nulls and ordering the rest by parameter id.
 */
package no.torteno.tools.param;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.logging.Log;

class ReflectiveParameterSource implements ParameterSource {
    private final Object target;

    ReflectiveParameterSource(Object child) {
        this.target = child;
        checkFields(child);
    }

    @Override
    public List<Parameter<?>> getParameters() {
        List<Parameter<?>> result = new ArrayList<>();

        // getFields returns only public fields, inherited ones included, so a non-public Parameter
        // field is never listed.
        for (Field field : target.getClass().getFields()) {
            try {
                if (Parameter.class.isAssignableFrom(field.getType())) {
                    Parameter<?> parameter = ((Parameter<?>) field.get(target));
                    if (parameter != null) { // Parameter might not be initialized at this point.
                        result.add(parameter);
                    }
                }
            } catch (IllegalAccessException e) {
                Log.LOGGER.log(Level.WARNING, "Error accessing " + field, e);
            }
        }
        // List.sort is stable, so parameters with equal ids keep the order getFields gave them.
        result.sort(Comparator.comparingInt(Parameter::getId)); // Stable sort
        return result;
    }

    private static void checkFields(Object child) {
        Class<?> type = child.getClass();
        // Walks up every superclass so that inherited non-public fields are checked too; it only
        // logs and never stops construction.
        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                if (Parameter.class.isAssignableFrom(field.getType())) {
                    if (!Modifier.isPublic(field.getModifiers())) {
                        Log.LOGGER.warning("Parameter \"" + field.getName() + "\" is not public in " + type);
                    }
                    if (Modifier.isStatic(field.getModifiers())) {
                        Log.LOGGER.warning("Parameter \"" + field.getName() + "\" is static in " + type);
                    }
                }
            }

            type = type.getSuperclass();
        }
    }
}
