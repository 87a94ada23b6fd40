/*
 * Holds one layer's start depth and its named sa values in insertion order.
 */
package no.privenix.seat.korona.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Layer {
    public float startDepth;
    public Map<String, Float> sa = new LinkedHashMap<String, Float>();
}
