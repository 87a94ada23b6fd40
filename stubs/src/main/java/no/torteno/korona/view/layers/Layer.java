// Stand-in for the processing engine's layer of a view.
package no.torteno.korona.view.layers;

public interface Layer {
}
