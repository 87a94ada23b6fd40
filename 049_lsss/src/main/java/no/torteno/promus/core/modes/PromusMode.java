/*
 * Holds the file type that stands for PROMUS data in the host's file handling.
 */
package no.torteno.promus.core.modes;

import no.torteno.tools.swing.files.FileType;

/**
 * The PROMUS data mode: the type of the 4D-sonar data (raw or preprocessed) the plug-in reads.
 */
public final class PromusMode {

    public static final FileType DEFAULT = new FileType("PROMUS");

    private PromusMode() {
    }
}
