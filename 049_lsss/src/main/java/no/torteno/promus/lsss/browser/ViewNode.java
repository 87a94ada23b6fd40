/*
 * A tree node for the data browser that keeps its label as the Swing user object, together with a
 * factory. DataBrowser calls that factory on each refresh to build the view for the current school
 * and the current ping, which may be null.
 */
package no.torteno.promus.lsss.browser;

import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.grow.School;

import org.jetbrains.annotations.Nullable;

/**
 * The tree node used in the data browser.
 */
final class ViewNode extends DefaultMutableTreeNode {

    final BiFunction<School, @Nullable PingIndex, JComponent> viewFactory;

    ViewNode(String label, BiFunction<School, @Nullable PingIndex, JComponent> viewFactory) {
        super(label);
        this.viewFactory = viewFactory;
    }
}
