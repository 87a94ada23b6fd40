/*
 * Holds the reserved help code constants; the private constructor prevents instantiation.
 */
package no.torteno.tools.help;

/**
 * Reserved help codes.
 */
@SuppressWarnings("unused")
public class HelpCodes {

    public static final int CODE_23100 = 23_100, CODE_23200 = 23_200, CODE_24100 = 24_100, CODE_25100 = 25_100;

    private HelpCodes() {
    }


}
