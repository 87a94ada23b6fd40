package no.torteno.promus.ping;

/**
 * Bounds that stand for no data, used by {@code BeamBounds}.
 */
class EmptyBounds extends BeamBounds {

  /**
   * All limits and the weight keep their zero defaults; only this flag sets it apart.
   */
  @Override
  public boolean isEmpty() {
    return true;
  }
}
