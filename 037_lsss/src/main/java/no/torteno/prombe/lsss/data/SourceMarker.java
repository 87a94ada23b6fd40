package no.torteno.prombe.lsss.data;

import no.torteno.tools.annotations.PackageDefaults;

@PackageDefaults
interface SourceMarker {
}
