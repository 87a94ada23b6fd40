/*
 * Sets the database state's DataLoaded flag while the pointer is over the Delete button, so the
 * scatter a delete would remove is shown.
 */
package no.torteno.prombe.lsss.details;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.prombe.lsss.engine.PrombeEngine;

/**
 * While the pointer is over an enabled Delete button, the stored scatter a delete would remove is shown.
 */
final class DeleteHoverListener extends MouseAdapter {
  private final StoreDeleteBar bar;
  private final PrombeEngine engine;

  DeleteHoverListener(final StoreDeleteBar bar, final PrombeEngine engine) {
    this.bar = bar;
    this.engine = engine;
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
    if (bar.deleteButton.isEnabled()) {
      engine.getDatabase().getState().setDataLoaded(true);
    }
  }

  @Override
  public void mouseExited(final MouseEvent e) {
    // Cleared on every exit, even when entering set nothing, so a button disabled while hovered
    // still leaves the flag off.
    engine.getDatabase().getState().setDataLoaded(false);
  }
}
