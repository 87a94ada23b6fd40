/*
 * Status flags that a scatter builder reports for the stored intervals.
 */
package no.torteno.promus.lsss.scatter;

public enum StoreStatus
{

    UNSTORED_INTERVALS,
    INTERVALS_STORED,
    INTERVALS_EXCLUDED,
    NO_COMPLETE_INTERVALS

}
