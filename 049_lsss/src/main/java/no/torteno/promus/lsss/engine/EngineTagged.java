package no.torteno.promus.lsss.engine;

import no.torteno.tools.annotations.PackageDefaults;

/**
 * Carries the package-level annotation.
 */
@PackageDefaults
interface EngineTagged {
}
