// Stand-in for the desktop host's plain menu action: runs its handler with itself.
package no.torteno.lsss.gui.actions;

import java.util.function.Consumer;

public class SimpleAction extends Action {
    private final Consumer<Action> handler;

    public SimpleAction(String id, String title, Consumer<Action> handler) {
        super(id, title);
        this.handler = handler;
    }

    @Override
    public void perform() {
        handler.accept(this);
    }
}
