package no.torteno.prombe.lsss.resources;

import no.torteno.tools.annotations.PackageDefaults;

@PackageDefaults
interface ResourceMarker {
}
