/*
 * Keeps refusal reasons as strings in a list. getReasons returns that list itself, and toString
 * joins the reasons one per line with no trailing line break.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects why a ping, sample or school was refused while growing, in the order the refusals came.
 */
public final class ReasonCollector {
    private final List<String> reasons = new ArrayList<>();

    public void add(String reason) {
        reasons.add(reason);
    }

    public List<String> getReasons() {
        return reasons;
    }

    @Override
    public String toString() {
        return String.join("\n", reasons);
    }
}
