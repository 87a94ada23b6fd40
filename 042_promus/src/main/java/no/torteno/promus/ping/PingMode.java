package no.torteno.promus.ping;

/**
 * PingView.setMode sets a separate plane normal and rotation for each constant.
 */
public enum PingMode {
    HORIZONTAL,//Top-down view
    ATHWART,//Crosssection from side of pings
    ALONG,//Crosssection along pings
}
