/*
 * Maps two keys for the summary dialog. G grows the session's selected schools through the
 * dialog's navigator, passing true. Delete calls deleteSelection only when the depth engine's edit
 * state has a selection present. Other keys are ignored.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutHandler extends KeyAdapter {

    final SummaryDialog parent;

    KeyShortcutHandler(SummaryContext context, SummaryDialog parent) {
        this.parent = parent;
    }

    @Override
    public void keyPressed(KeyEvent e
    ) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_G -> {
                parent.navigator
                        .growSchools(parent.session.getSelectedSchools(),
                                true);
            }
            case KeyEvent.VK_DELETE -> {
                if (parent.depthEngine.getEditState().
                        selection
                        .isPresent()) {
                    parent.deleteSelection();
                }
            }
        }

    }

}
