/*
 * Declares a package-private class with an empty body and no members.
 */
package no.torteno.prombe.lsss.ping;

class UnusedStub {}
