/*
 * Single-method drawing callback on a Graphics2D, with a do-nothing instance from empty().
 */
package no.torteno.tools.ui;

import java.awt.Graphics2D;

@FunctionalInterface
public interface Drawable {

    void draw(Graphics2D g);

    static Drawable empty() {
        return g -> {
        };
    }

}
