/*
 * Keeps the per-beam azimuth and elevation vectors from a BeamArrays block and turns a range and a
 * 1-based beam number into a 3D point. Equality compares both arrays element by element, so tables
 * built from separate datagrams with the same vectors are equal and hash alike.
 */
package no.torteno.promus.sector;

import java.util.Arrays;

import no.torteno.korona.data.datagram.BeamArrays;
import no.torteno.tools.math.Vector3;
import no.torteno.tools.math.VectorMath;
import no.torteno.tools.math.geometry.Point3D;

public final class BeamTable {
    private final Vector3[] azimuthArrays;
    private final Vector3[] elevationArrays;

    BeamTable(BeamArrays beamArrays) {
        azimuthArrays = beamArrays.getAzimuthVectors();
        elevationArrays = beamArrays.getElevationVectors();
    }

    public int size() {
        return elevationArrays.length;
    }

    public Point3D locate(float r, int beam) {
        // Beam numbers start at 1, so beam 1 reads index 0 of both arrays.
        return VectorMath.pointAt(r, azimuthArrays[beam - 1], elevationArrays[beam - 1]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof BeamTable other &&
                Arrays.equals(azimuthArrays, other.azimuthArrays) &&
                Arrays.equals(elevationArrays, other.elevationArrays);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(azimuthArrays) + Arrays.hashCode(elevationArrays);
    }
}
