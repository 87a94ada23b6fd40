/*
 * Package-private source of a tool tip, which may be null.
 */
package no.torteno.tools.statusbar;

import org.jetbrains.annotations.Nullable;

/**
 * Owner of TipProgressBars: gives each bar its own tip.
 */
interface TipSource {

    @Nullable
    String getToolTip();
}
