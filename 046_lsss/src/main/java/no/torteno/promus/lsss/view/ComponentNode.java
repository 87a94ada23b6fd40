/*
 * Tree node for the aspect tree: its user object is the label text JTree shows, and it carries a
 * factory that builds the content for a school and a possibly null ping.
 */
package no.torteno.promus.lsss.view;

import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.school.model.School;

import org.jspecify.annotations.Nullable;

final class ComponentNode extends DefaultMutableTreeNode {
  final BiFunction<School, @Nullable Ping, JComponent> componentFactory;

  ComponentNode(String text, BiFunction<School, @Nullable Ping, JComponent> componentFactory) {
    super(text);
    this.componentFactory = componentFactory;
  }
}
