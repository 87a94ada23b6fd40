package no.torteno.promus.lsss.echogram;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface annotated with {@link NullMarked}.
 */
@NullMarked
interface PhantomPackageInfo {}
