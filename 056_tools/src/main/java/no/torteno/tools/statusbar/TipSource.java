package no.torteno.tools.statusbar;

import org.jetbrains.annotations.Nullable;

/**
 * Owner of TipProgressBars. Every bar shows the one shared tip; none is set, so they show none.
 */
interface TipSource {

    @Nullable
    static String getToolTip() {
        return null;
    }
}
