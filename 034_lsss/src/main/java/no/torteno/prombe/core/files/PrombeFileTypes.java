/*
 * Two file types, one for PROMBE data and one for its reports, each built once and shared through
 * a constant.
 */
package no.torteno.prombe.core.files;

import no.torteno.tools.swing.files.FileType;

/**
 * The kinds of PROMBE files: the plug-in's data and its reports.
 */
public final class PrombeFileTypes {

    public static final FileType PROMBE = new FileType("PROMBE");
    public static final FileType ReportTypes = new FileType("PROMBE reports");

    private PrombeFileTypes() {
    }
}
