// Stand-in for the desktop host's test menu action: a named action that runs on request.
package no.torteno.lsss.ui.tools;

public class ToolAction implements Runnable {
    private final String name;
    private final Runnable action;

    public ToolAction(String name, Runnable action) {
        this.name = name;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    @Override
    public void run() {
        action.run();
    }
}
