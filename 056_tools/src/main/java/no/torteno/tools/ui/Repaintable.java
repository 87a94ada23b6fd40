/*
 * Lets callers request a fresh paint without knowing the component type.
 */
package no.torteno.tools.ui;

/**
 * Something on screen that can be asked to paint itself again.
 */
public interface Repaintable {

    void repaint();
}
