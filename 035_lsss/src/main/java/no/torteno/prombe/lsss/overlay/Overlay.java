package no.torteno.prombe.lsss.overlay;

/** Маркерный интерфейс оверлеев. */
@no.torteno.tools.annotation.Marker
interface Overlay {
}
