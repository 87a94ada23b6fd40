/*
 * Mutable point holding Cartesian coordinates, a strength (the detector stores the fitted range
 * there) and a residual that PlaneFit overwrites; subclasses override isInvalid to mark a
 * sentinel.
 */
package no.torteno.promus.bottom;

/**
 * Struct-like class to hold data
 */
public class BottomPoint {
	/**
	 * Shared sentinel returned when no bottom is found; test it with isInvalid.
	 */
	public static final BottomPoint INVALID = new InvalidBottomPoint();

	private float x;
	private float y;
	private float z;
	private float strength;
	// default value, meant to be overridden
	private float residual = 0f;

	public BottomPoint() {
	}

	public BottomPoint(float x, float y, float z, float strength) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.strength = strength;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getStrength() {
		return strength;
	}

	public float getResidual() {
		return residual;
	}

	public void setResidual(float residual) {
		this.residual = residual;
	}

	public boolean isInvalid() {
		return false;
	}

	@Override
	public String toString() {
		return "x = " + x + " y = " + y + " z = " + z;
	}

}
