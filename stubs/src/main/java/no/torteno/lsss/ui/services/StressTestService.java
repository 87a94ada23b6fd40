// Stand-in for the desktop host's stress test: runs actions the plug-ins offer, at random, while it is active.
package no.torteno.lsss.ui.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plug-ins add groups of actions; each step picks a group, then one of its actions, at random.
 */
public class StressTestService {
    private final List<List<ActionItem>> groups = new CopyOnWriteArrayList<>();
    private volatile boolean active = true;
    private final Random random = new Random();

    /**
     * Adds the groups; each action's name is shown after the prefix.
     */
    public void addActions(String prefix, List<List<ActionItem>> items) {
        for (List<ActionItem> group : items) {
            groups.add(group.stream().map(a -> new ActionItem(prefix + a.name(), a.action())).toList());
        }
    }

    /** The random source the plug-ins' stress actions draw from. */
    public Random getRandom() {
        return random;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Runs up to the given number of random actions, stopping when the service is switched off; returns those run.
     */
    public List<ActionItem> run(Random random, int steps) {
        List<ActionItem> run = new ArrayList<>();
        for (int i = 0; i < steps && active && !groups.isEmpty(); i++) {
            List<ActionItem> group = groups.get(random.nextInt(groups.size()));
            ActionItem item = group.get(random.nextInt(group.size()));
            item.action().run();
            run.add(item);
        }
        return run;
    }
}
