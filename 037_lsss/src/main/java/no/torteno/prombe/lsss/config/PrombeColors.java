/*
 * Non-instantiable holder for one colour packed as red 192, green 128, blue 255.
 */
package no.torteno.prombe.lsss.config;

import java.awt.Color;

public class PrombeColors {

    public static final Color LIGHT_CYAN = new Color(192 << 16 | 128 << 8 | 255);

    private PrombeColors() {
    }

}
