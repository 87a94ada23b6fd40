package no.torteno.promus.lsss.ui.summary;

enum EditMode {
    GROW,
    REGROW,
    EDIT

}
