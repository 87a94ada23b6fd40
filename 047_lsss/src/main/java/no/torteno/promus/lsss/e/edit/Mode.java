package no.torteno.promus.lsss.e.edit;

/**
 * What to do when dragging.
 */
enum Mode {
  DRAW,
  MOVE
}
