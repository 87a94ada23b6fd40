/*
 * Holds one label and its formatted value as a table row.
 */
package no.torteno.promus.lsss.ui.summary;

record SummaryRow(String label, String value)
{
}
