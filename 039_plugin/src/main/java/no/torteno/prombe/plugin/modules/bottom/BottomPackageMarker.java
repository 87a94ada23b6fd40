package no.torteno.prombe.plugin.modules.bottom;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BottomPackageMarker {
}
