/*
 * Output entry for one cell: its start depth and its named values in insertion order.
 */
package no.privenix.seat.plugin.gridding.output;

import java.util.LinkedHashMap;
import java.util.Map;

public class CellResult
{
	public float startDepth;
	public Map<String, Float> sa = new LinkedHashMap<>();
}
