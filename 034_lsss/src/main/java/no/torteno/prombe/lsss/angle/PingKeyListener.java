/*
 * Handles key presses on the ping canvas: the selection handler gets first claim, and an
 * unconsumed Home without modifiers refits the view.
 */
package no.torteno.prombe.lsss.angle;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PingKeyListener extends KeyAdapter {
  final PingPanel panel;

  PingKeyListener(PingPanel panel) {
    this.panel = panel;
  }

  @Override
  public void keyPressed(KeyEvent keyEvent) {
    if (panel.selectionHandler.handleKey(keyEvent)) {
      return;
    }

    switch (keyEvent.getKeyCode()) {
      case KeyEvent.VK_HOME -> {
        if (keyEvent.getModifiersEx() == 0) {
          panel.owner.fitView();
        }
      }
    }
  }
}
