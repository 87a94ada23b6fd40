// Stand-in for the desktop host's key binding of an action: the keystroke that performs it.
package no.torteno.lsss.app.actions;

import javax.swing.KeyStroke;

import no.torteno.lsss.gui.actions.Action;

public record ActionBinding(KeyStroke key, Action action) {
}
