package no.torteno.promus.lsss.support;

import no.torteno.tools.annotations.PackageDefaults;

/**
 * Carries the package-level annotation.
 */
@PackageDefaults
interface Tagged {
}
