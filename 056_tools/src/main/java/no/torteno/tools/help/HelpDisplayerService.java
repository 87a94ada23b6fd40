package no.torteno.tools.help;

@SuppressWarnings("unused")
public interface HelpDisplayerService {

    /**
     * Returns a new {@link HelpDisplayer} associated with the help system.
     */
    HelpDisplayer createDisplayer(HelpSystem system);

}
