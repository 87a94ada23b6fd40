package no.torteno.prombe.lsss.engine.report.model;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.model.PingKey;

/**
 * Per-ping entries sit in a HashMap, so their XML order is unspecified.
 */
public class ParameterMap {
    public final ParamValues boxValues = new ParamValues();
    public final Map<PingKey, DistributionValues> pingValues = new HashMap<PingKey, DistributionValues>();
}
