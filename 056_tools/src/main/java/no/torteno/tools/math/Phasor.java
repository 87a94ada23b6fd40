package no.torteno.tools.math;

/**
 * Complex number cos + i·sin of an angle; multiplying adds angles, multiplying by the conjugate
 * subtracts them.
 */
public class Phasor {
    public final double cos, sin;

    public Phasor(double angle) {
        this.cos = Math.cos(angle);
        this.sin = Math.sin(angle);
    }

    /**
     * Products are not renormalized, so long chains can drift from unit length.
     */
    private Phasor(double cos, double sin) {
        this.cos = cos;
        this.sin = sin;
    }

    @Override
    public String toString() {
        return "{" + cos + ", " + sin + "}";
    }

    /**
     * Exact comparison: Phasor(2π) and Phasor(0) differ in the last bits of the sine and are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Phasor)) return false;
        Phasor phasor = (Phasor) o;
        return phasor.cos == cos
            && phasor.sin == sin;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(cos) + Double.hashCode(sin);
    }

    /**
     * Multiplies two phasors: (a + ib)(c + id)
     * @param rhs a phasor
     * @return the product of two phasors
     */
    public Phasor multiply(Phasor rhs) {
        return new Phasor(
            cos * rhs.cos - sin * rhs.sin, // real component
            sin * rhs.cos + rhs.sin * cos); // imaginary component
    }

    /**
     * Returns the phasor result of multiplying by the conjugate of another
     * phasor: (a + ib)(c - id)
     * @param rhs a phasor
     * @return the conjugate product of two phasors
     */
    public Phasor multiplyConjugate(Phasor rhs) {
        return new Phasor(
            cos * rhs.cos + sin * rhs.sin, // real component
            sin * rhs.cos - rhs.sin * cos); // imaginary component
    }
}
