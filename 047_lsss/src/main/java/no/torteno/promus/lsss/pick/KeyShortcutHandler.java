/*
 * Maps key presses on the visualization panel to its actions: Home resets the viewpoint, G grows a
 * new school, E toggles exclusion of the current ping, and D and S flip the grow-depth and
 * school-mask settings.
 */
package no.torteno.promus.lsss.pick;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutHandler extends KeyAdapter {
  final VisualizationPanel owner;

  KeyShortcutHandler(VisualizationPanel owner) {
    this.owner = owner;
  }  

  @Override
  public void keyPressed(KeyEvent ke) {
    switch (ke.getKeyCode()) {
      default:
        break;
      case KeyEvent.VK_HOME:
        owner.resetViewpoint();
        break;
      case KeyEvent.VK_G:
        // getModifiersEx() must be exactly zero, so each letter shortcut fires only with no Shift,
        // Ctrl, Alt or mouse button held; Home has no such check and works with any modifiers.
        if (ke.getModifiersEx() == 0) {
          owner.growNewSchool();
        }
        break;
      case KeyEvent.VK_D:
        if (ke.getModifiersEx() == 0) {
          owner.session.showGrowDepth.toggle();
        }
        break;
      case KeyEvent.VK_E:
        if (ke.getModifiersEx() == 0) {
          owner.toggleExcluded();
        }
        break;
      case KeyEvent.VK_S:
        if (ke.getModifiersEx() == 0) {
          owner.session.useSchoolMask.toggle();
        }
        break;
      }
    }
}
