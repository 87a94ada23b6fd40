package no.torteno.promus.lsss.browser.histogram;

import no.torteno.tools.annotations.Internal;

/** Internal interface. */
@Internal
interface Tagged {}
