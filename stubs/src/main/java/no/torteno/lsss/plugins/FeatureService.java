// Stand-in for the desktop host's feature service: the entry that creates a plug-in once its feature is licensed.
package no.torteno.lsss.plugins;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.crypto.License;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;
import no.torteno.tools.ui.svg.SvgIcon;

import org.jetbrains.annotations.Nullable;

/**
 * The host asks {@link #supports} with its licence first, and creates the plug-in only when that passes.
 */
public abstract class FeatureService {

    /**
     * @param name the feature's name, as the licence and the host's feature list know it
     */
    protected FeatureService(ParameterName name) {
    }

    public abstract Plugin createPlugin(LsssContext context);

    /**
     * A service that decides by its own feature check (isAvailable) instead of the licence handed in.
     */
    public boolean supports(License features) {
        return isAvailable();
    }

    /**
     * Whether the feature is licensed; no feature is unless the service checks it.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * The help shown for the feature, or null when it has none.
     */
    /**
     * The icon the host shows for the feature, or null when it has none.
     */
    @Nullable
    public SvgIcon getIcon() {
        return null;
    }

    /**
     * The type of the files the feature's plug-in reads (its style in the host's lists), or null when it has none.
     */
    @Nullable
    public FileType getSchema() {
        return null;
    }

    /** The feature's style in the host's lists: its file type, or null. */
    @Nullable
    public FileType getStyle() {
        return getSchema();
    }

    @Nullable
    public HelpSet getDescriptor() {
        return null;
    }
}
