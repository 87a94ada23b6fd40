/*
 * Swing tree node that carries a display name and a factory building a component from a school and
 * an optional ping index.
 */
package no.torteno.promus.lsss.view;

import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.school.model.SchoolContext;

import org.jspecify.annotations.Nullable;

final class ViewTreeNode extends DefaultMutableTreeNode
{
  /**
   * The ping argument may be null.
   */
  final BiFunction<SchoolContext, @Nullable PingIndex, JComponent> componentFactory;

  ViewTreeNode(
    String name, BiFunction<SchoolContext, @Nullable PingIndex, JComponent> componentFactory )
  {
    super( name );
    this.componentFactory = componentFactory;
  }
}
