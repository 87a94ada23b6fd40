/*
 * Builds a one-item menu whose action starts PROMBE preprocessing through the engine's
 * preprocessing controller. The engine creates it in its constructor and calls register from
 * start, which adds the menu to the host menu bar.
 */
package no.torteno.prombe.lsss.engine;

import java.util.Optional;

import no.torteno.lsss.gui.actions.Action;
import no.torteno.lsss.gui.actions.ActionMenu;
import no.torteno.lsss.gui.actions.SimpleAction;
import no.torteno.prombe.common.resources.Icons;

public final class PreprocessingMenu
{
    public final ActionMenu menu;
    private PrombeEngine engine;

    public final Action startAction;

    PreprocessingMenu(PrombeEngine engine)
    {
        this.menu = new ActionMenu("prombe", null);
        this.engine = engine;
        // The lambda reads this.engine only when the action fires, so the engine has finished
        // building by then.
        startAction = new SimpleAction("startPreprocessing",
                "Start PROMBE preprocessing", action -> this.engine.getPreprocessing()
                .getController().start(Optional.empty()))
                .withIcon(Icons.PREPROCESSING);
    }

    void register()
    {
        engine.getHost().getMenuBar().addMenu(menu);
        menu.add(startAction);
    }
}
