package no.torteno.promus.lsss.c.a.a.semivariogram;

import no.torteno.tools.annotation.Marker;

@Marker
interface SemivariogramTag {
}
