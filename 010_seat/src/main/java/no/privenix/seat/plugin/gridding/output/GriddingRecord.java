/*
 * Plain public-field record that CellWriter fills and Jackson writes out as one JSON file; cells
 * holds only the non-empty cell results.
 */
package no.privenix.seat.plugin.gridding.output;

import java.util.ArrayList;
import java.util.List;

public class GriddingRecord
{
	public String file = "";
	public String time = "";
	public double vesselDistance;
	public long pingNumber;
	public double longitude;
	public double latitude;
	public int pingCount;
	public float duration;
	public float distance;
	public float frequency;
	public float verticalResolution;
	public List<CellResult> cells = new ArrayList<>();
}
