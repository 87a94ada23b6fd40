package no.torteno.promus.lsss.browser.histogram;

import no.torteno.tools.annotations.Tag;

/** Tag interface. */
@Tag
interface Tagged {}
