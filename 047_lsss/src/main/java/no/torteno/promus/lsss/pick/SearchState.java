package no.torteno.promus.lsss.pick;

/**
 * Declares no fields or methods.
 */
class SearchState {
}
