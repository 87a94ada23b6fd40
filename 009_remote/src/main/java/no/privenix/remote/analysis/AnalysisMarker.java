package no.privenix.remote.analysis;

import no.torteno.tools.a.a;

@a
interface AnalysisMarker {}
