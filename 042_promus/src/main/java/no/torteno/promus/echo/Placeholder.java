package no.torteno.promus.echo;

/**
 * Empty package-private class with no members or behaviour.
 */
class Placeholder {}
