/*
 * A horizontal pixel span, start x and width, drawn by BarLayer.
 */
package no.torteno.prombe.lsss.view.chart;

class Bar {

	final int start;
	final int length;

	Bar(int start, int length) {
		this.start = start;
		this.length = length;
	}
}
