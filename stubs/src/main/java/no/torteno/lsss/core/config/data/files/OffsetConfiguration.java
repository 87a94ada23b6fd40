// Stand-in for the desktop host's position offset of a data page's pings.
package no.torteno.lsss.core.config.data.files;

import no.torteno.korona.data.store.FrameOffset;

public record OffsetConfiguration(FrameOffset offset) {
}
