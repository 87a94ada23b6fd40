/*
 * An empty package-private class that declares no fields or methods.
 */
package no.torteno.school;

class Placeholder {
}
