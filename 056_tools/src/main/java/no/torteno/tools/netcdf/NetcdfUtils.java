/*
 * Lookups go through findGroup, findAttribute and findVariable, and reads go through read,
 * readSection and readAt, so every caller meets the same exceptions. Whole-variable reads are
 * flattened into Java arrays by flat index. Indexed reads cut a section at one index of the first
 * dimension.
 */
package no.torteno.tools.netcdf;

import java.io.IOException;
import java.io.UncheckedIOException;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Group;
import ucar.nc2.Variable;

import org.jetbrains.annotations.Nullable;

/**
 * Finds groups, attributes and variables of a netCDF file by name, and reads variables as Java
 * arrays. A missing name is an IllegalArgumentException, an I/O error an UncheckedIOException.
 */
public final class NetcdfUtils {

    private NetcdfUtils() {
    }

    public static Group findGroup(Group parent, String name) {
        Group group = parent.findGroup(name);
        if (group == null) {
            throw new IllegalArgumentException("No group " + name + " in " + parent.getFullName());
        }
        return group;
    }

    public static Attribute findAttribute(Group group, String name) {
        Attribute attribute = group.findAttribute(name);
        if (attribute == null) {
            throw new IllegalArgumentException("No attribute " + name + " in " + group.getFullName());
        }
        return attribute;
    }

    public static Variable findVariable(Group group, String name) {
        Variable variable = findVariableOrNull(group, name);
        if (variable == null) {
            throw new IllegalArgumentException("No variable " + name + " in " + group.getFullName());
        }
        return variable;
    }

    /**
     * The only lookup that returns null; findVariable builds on it.
     */
    @Nullable
    public static Variable findVariableOrNull(Group group, String name) {
        return group.findVariable(name);
    }

    public static Array read(Variable variable) {
        try {
            return variable.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A section: origin and shape per dimension; a shape of -1 takes the whole dimension. */
    public static Array readSection(Variable variable, int[] origin, int[] shape) {
        try {
            return variable.read(origin, shape);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InvalidRangeException e) {
            // A range outside the variable's dimensions is treated as a bad argument, with the
            // variable's name put before the library's message.
            throw new IllegalArgumentException(variable.getFullName() + ": " + e.getMessage(), e);
        }
    }

    public static long[] readLongs(Variable variable) {
        Array array = read(variable);
        // getSize counts every element across all dimensions, and getLong(i) walks them in the
        // array's flat order.
        long[] values = new long[(int) array.getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getLong(i);
        }
        return values;
    }

    public static float[] readFloats(Variable variable) {
        Array array = read(variable);
        float[] values = new float[(int) array.getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getFloat(i);
        }
        return values;
    }

    public static double[] readDoubles(Variable variable) {
        Array array = read(variable);
        double[] values = new double[(int) array.getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getDouble(i);
        }
        return values;
    }

    /** The variable's first value (its only one, for a scalar). */
    public static float readFloat(Variable variable) {
        return read(variable).getFloat(0);
    }

    /** The first value at an index of the first dimension. */
    public static float readFloat(Variable variable, int index) {
        return readAt(variable, index).getFloat(0);
    }

    public static double readDouble(Variable variable, int index) {
        return readAt(variable, index).getDouble(0);
    }

    /** The count values at an index of the first dimension (along the second). */
    public static float[] readFloats(Variable variable, int index, int count) {
        // For rank 3, index 5 and count 4 the section has origin {5, 0, 0} and shape {1, 4, 1}:
        // four values along the second dimension from its start, with the third dimension fixed at
        // 0.
        int[] origin = new int[variable.getRank()];
        int[] shape = new int[variable.getRank()];
        java.util.Arrays.fill(shape, 1);
        origin[0] = index;
        // A rank-1 variable has no second dimension, so count is ignored and one value is read.
        if (shape.length > 1) {
            shape[1] = count;
        }
        Array array = readSection(variable, origin, shape);
        float[] values = new float[(int) array.getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getFloat(i);
        }
        return values;
    }

    public static String readString(Variable variable, int index) {
        Array array = readAt(variable, index);
        Object value = array.getObject(0);
        // getObject(0) takes the section's only element; trim strips leading and trailing
        // characters up to the space, NUL included.
        return value.toString().trim();
    }

    private static Array readAt(Variable variable, int index) {
        // Every dimension but the first is read from its start with length 1, so the section holds
        // exactly one element: index 3 of a rank-2 variable reads origin {3, 0} and shape {1, 1}.
        int[] origin = new int[variable.getRank()];
        int[] shape = new int[variable.getRank()];
        java.util.Arrays.fill(shape, 1);
        if (origin.length > 0) {
            origin[0] = index;
        }
        // A scalar has rank 0 and no dimension to index, so it is read whole and the index is
        // ignored.
        return origin.length == 0 ? read(variable) : readSection(variable, origin, shape);
    }
}
