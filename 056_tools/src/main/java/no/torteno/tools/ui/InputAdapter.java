/*
 * Combines MouseAdapter's empty mouse, wheel and motion handlers with empty focus and key
 * handlers, so one subclass instance can be registered as all five listener types and override
 * only what it uses.
 */
package no.torteno.tools.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/**
 * No-op defaults for focus, key, mouse, wheel and motion events, so subclasses override only the
 * events they need.
 */
public abstract class InputAdapter extends MouseAdapter implements FocusListener, KeyListener {
    protected InputAdapter() {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
