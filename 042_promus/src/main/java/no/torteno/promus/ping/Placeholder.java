/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package no.torteno.promus.ping;

class Placeholder {
}
