/*
 * Sentinel BottomPoint whose isInvalid returns true; its coordinates stay zero.
 */
package no.torteno.promus.bottom;

class InvalidBottomPoint extends BottomPoint{
	public boolean isInvalid() {
		return true;
	}
}
