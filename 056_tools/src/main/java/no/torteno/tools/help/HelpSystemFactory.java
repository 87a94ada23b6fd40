package no.torteno.tools.help;

import java.util.List;

public class HelpSystemFactory {

    private HelpSystemFactory() {
    }

    /**
     * Creates a help system from the help sets of the given providers. The first
     * help set is the root; the others are added as its children.
     *
     * @param providers  list of help set providers
     * @param helpConfig the configuration of the help system
     * @return the help system
     */
    public static HelpSystem create(List<? extends HelpSetProvider> providers, HelpConfig helpConfig) {
        if (providers.isEmpty()) {
            // With no providers, the system wraps an unnamed empty set, so every topic reports as
            // invalid.
            return new HelpSystem(new HelpSet(), helpConfig);
        } else {
            // Building the system first attaches the root set, so the children added below inherit
            // the system.
            HelpSystem context = new HelpSystem(providers.get(0).getHelpSet(), helpConfig);

            for (int i = 1; i < providers.size(); ++i) {
                HelpSetProvider provider = providers.get(i);
                // Each provider is asked for its help set exactly once, in list order.
                HelpSet helpSet = provider.getHelpSet();

                context.getHelpSet().addChild(helpSet);
            }
            return context;
        }
    }

}
