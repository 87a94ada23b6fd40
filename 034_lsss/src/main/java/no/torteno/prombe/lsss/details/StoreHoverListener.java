/*
 * Sets the database state's RangesLoaded flag while the pointer is over the Store button, so the
 * intervals a store would write are shown.
 */
package no.torteno.prombe.lsss.details;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.prombe.lsss.engine.PrombeEngine;

/**
 * While the pointer is over an enabled Store button, the intervals a store would write are shown.
 */
final class StoreHoverListener extends MouseAdapter {
  private final StoreDeleteBar bar;
  private final PrombeEngine engine;

  StoreHoverListener(final StoreDeleteBar bar, final PrombeEngine engine) {
    this.bar = bar;
    this.engine = engine;
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
    if (bar.storeButton.isEnabled()) {
      engine.getDatabase().getState().setRangesLoaded(true);
    }
  }

  @Override
  public void mouseExited(final MouseEvent e) {
    // Cleared on every exit, even when entering set nothing, so a button disabled while hovered
    // still leaves the flag off.
    engine.getDatabase().getState().setRangesLoaded(false);
  }
}
