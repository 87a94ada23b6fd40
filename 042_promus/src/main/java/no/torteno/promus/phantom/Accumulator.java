package no.torteno.promus.phantom;

/**
 * Interface for classes that can have values added one by one and produce a result.
 *
 */
public interface Accumulator {
	
	/**
	 * Clears the accumulator for reuse
	 */
	void reset();
	
	/**
	 * Adds a value to the accumulator
	 * 
	 * @param value Value to add to accumulator.
	 */
	void add(float value);
	
	/**
	 * Produces the current value
	 * 
	 * @return Current value
	 */
	float value();
	
	/**
	 * True once an add has contributed to the result. value is only meaningful while this holds.
	 */
	boolean hasValue();
	
}
