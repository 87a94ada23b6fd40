/*
 * Resets the host's viewpoint when Home is pressed with no modifier keys held; any other key, or
 * Home with a modifier, is ignored.
 */
package no.torteno.prombe.lsss.layer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class HomeKeyListener extends KeyAdapter {
  final ViewPanel panel;

  HomeKeyListener(ViewPanel panel) {
    this.panel = panel;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
      case KeyEvent.VK_HOME -> {
        if (e.getModifiersEx() == 0) {
          panel.viewer.resetViewpoint();
        }
      }
    }
  }
}
