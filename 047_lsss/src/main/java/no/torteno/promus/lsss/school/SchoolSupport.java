/*
 * Package-private class with no members, so it holds no state or behaviour.
 */
package no.torteno.promus.lsss.school;

class SchoolSupport {
}
