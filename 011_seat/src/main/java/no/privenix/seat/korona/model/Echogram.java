/*
 * A mutable holder for one echogram's source, time, position, ping and frequency figures, with an
 * ordered list of Layer entries. The strings start empty rather than null.
 */
package no.privenix.seat.korona.model;

import java.util.ArrayList;
import java.util.List;

public class Echogram {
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
	public List<Layer> cells = new ArrayList<Layer>();
}
