/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.torteno.trend;

class TrendHolderB {
}
