// Stand-in for the desktop host's feature service: the entry that creates a plug-in once its feature is licensed.
package no.torteno.lsss.plugins;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.crypto.License;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;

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

    public abstract boolean supports(License features);

    /**
     * The help shown for the feature, or null when it has none.
     */
    @Nullable
    public HelpSet getDescriptor() {
        return null;
    }
}
