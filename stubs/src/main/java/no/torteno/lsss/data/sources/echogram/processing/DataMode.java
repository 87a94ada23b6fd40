// Stand-in for the desktop host's data mode of a plug-in's data page: its raw files or their preprocessed ones.
package no.torteno.lsss.data.sources.echogram.processing;

public enum DataMode {
    RAW,
    PREPROCESSED
}
