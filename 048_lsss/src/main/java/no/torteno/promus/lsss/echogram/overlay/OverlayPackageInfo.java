package no.torteno.promus.lsss.echogram.overlay;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface annotated with {@link NullMarked}.
 */
@NullMarked
interface OverlayPackageInfo {}
