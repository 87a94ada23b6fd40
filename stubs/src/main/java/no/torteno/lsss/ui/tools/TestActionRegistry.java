// Stand-in for the desktop host's stress-test registry: the test actions plug-ins add and the random source they share.
package no.torteno.lsss.ui.tools;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import no.torteno.lsss.core.config.data.files.FileSettings;
import no.torteno.lsss.core.config.data.files.SelectionScope;
import no.torteno.tools.RandomUtil;

/**
 * The host's stress test runs the registered actions in random order, drawing from the same random source.
 */
public class TestActionRegistry {
    private final Random random;
    private final List<ToolAction> actions = new ArrayList<>();
    private volatile boolean active = true;

    public TestActionRegistry(Random random) {
        this.random = random;
    }

    /** Loads a random subset, never empty, of a data page's listed files (the stress test's file change). */
    public static void selectRandomFiles(FileSettings settings, Random random) {
        List<Path> files = settings.listFiles(SelectionScope.ALL, true);
        List<Path> subset = RandomUtil.randomSubset(random, files);
        settings.selectFiles(subset.isEmpty() && !files.isEmpty() ? List.of(RandomUtil.pick(random, files)) : subset);
    }

    /** The same as {@link #selectRandomFiles}. */
    public static void randomizeFiles(FileSettings settings, Random random) {
        selectRandomFiles(settings, random);
    }

    public Random getRandom() {
        return random;
    }

    /** The toolbar the host shows the test's controls in; the stand-in shows none, so dialogs over it have no owner. */
    @org.jetbrains.annotations.Nullable
    public javax.swing.JComponent getComponent() {
        return null;
    }

    /**
     * Registers groups of actions, each named with the prefix first.
     */
    public synchronized void register(String prefix, List<List<ToolAction>> groups) {
        groups.forEach(group -> group.forEach(a -> actions.add(new ToolAction(prefix + a.getName(), a))));
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A plug-in switches the stress test off when it can go no further.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public synchronized List<ToolAction> getActions() {
        return List.copyOf(actions);
    }

    /**
     * Runs one action picked at random and returns it; runs none and returns null once the test is switched off.
     */
    public ToolAction runRandom() {
        if (!active) {
            return null;
        }
        List<ToolAction> all = getActions();
        ToolAction action = all.get(random.nextInt(all.size()));
        action.run();
        return action;
    }
}
