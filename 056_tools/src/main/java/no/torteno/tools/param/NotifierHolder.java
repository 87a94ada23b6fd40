/*
 * Gives access to the one ChangeNotifier that parameter changes report to.
 */
package no.torteno.tools.param;

import no.torteno.tools.progress.ChangeNotifier;

/**
 * Something whose parameters tell one notifier when any of them changes.
 */
public interface NotifierHolder {
    ChangeNotifier getListener();
}
