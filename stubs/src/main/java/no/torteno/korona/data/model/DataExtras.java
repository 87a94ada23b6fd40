// Stand-in for the processing engine's extra data of a data set (such as annotations); formats without it give null.
package no.torteno.korona.data.model;

public class DataExtras {
}
