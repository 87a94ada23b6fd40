/*
 * Shows the session's schools in a JTree, with nested schools under their parents, and keeps tree
 * and session in step in both directions. Each tree node's user object is a TreePath of fresh
 * nodes from the hidden root down to a node holding the School, and findTreePath and getSchoolOf
 * both depend on that layout. Session events are handled on the event thread: status changes
 * repaint one node, replacements rebuild all children, additions and removals edit the model, and
 * selection changes are mirrored into the tree. User selections flow back through session.select,
 * with the selectionEnabled flag suppressing that echo while the tree is being updated in code.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.ui.EdtWrappers;

import org.jetbrains.annotations.Nullable;

final class SchoolTreeView
{
    final JTree tree;
    /**
     * False only while a session-driven selection is being copied into the tree, so the listener
     * does not send it back to the session.
     */
    private boolean selectionEnabled;

    SchoolTreeView(final LsssContext context, final GrowthSession session, final StoreToolbar toolbar, final SchoolSummaryManager summaryManager)
    {
        selectionEnabled = true;
        final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");
        final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        // A large model only takes effect with a fixed row height above zero, which the
        // setRowHeight call below supplies.
        tree.setLargeModel(true);
        tree.setCellRenderer(new SchoolCellRenderer(context, session));
        tree.setRowHeight(15);
        tree.addTreeSelectionListener(evt -> {
            if (selectionEnabled) {
                final List<School> selected = new ArrayList<>();
                TreePath[] paths = tree.getSelectionPaths();
                if (paths == null) {
                    paths = new TreePath[0];
                }
                for (final TreePath path : paths) {
                    final School s = getSchoolOf((DefaultMutableTreeNode)path.getLastPathComponent());
                    if (s != null) {
                        selected.add(s);
                    }
                }
                // An empty selection is not forwarded; clearing on a click outside any row is left
                // to TreeBlankClickListener.
                if (!selected.isEmpty()) {
                    session.select(selected);
                }
            }
        });
        tree.addMouseListener(new TreeBlankClickListener(this, session));
        tree.setRootVisible(false);

        session.getStatusChanges().addListener(EdtWrappers.listenOnEdt((StatusChange change) -> {
            final TreePath treePath = findTreePath(change.school(), rootNode);
            if (treePath != null) {
                // nodeChanged redraws just that row, so the renderer picks up the new status bars
                // without a full reload.
                treeModel.nodeChanged((DefaultMutableTreeNode)treePath.getLastPathComponent());
            }
        })::listen);

        session.getSchoolsReplaced().addListener(EdtWrappers.listenOnEdt((List<School> schools) -> {
            rootNode.removeAllChildren();
            addSchoolNodes(schools, treeModel, rootNode);
            treeModel.reload();
        })::listen);

        // Debounced, so a burst of session changes causes one model reload.
        final DebouncedTask reloader = EdtWrappers.invokeLater(treeModel::reload);
        session.getChangeListeners().addListener(value -> reloader.listen());

        session.getSchoolsAdded().addListener(EdtWrappers.listenOnEdt((List<School> schools) -> {
            addSchoolNodes(schools, treeModel, rootNode);
        })::listen);

        session.getSchoolsRemoved().addListener(EdtWrappers.listenOnEdt((Set<School> schools) -> {
            for (final School s : schools) {
                final TreePath treePath = findTreePath(s, rootNode);
                if (treePath != null) {
                    treeModel.removeNodeFromParent((DefaultMutableTreeNode)treePath.getLastPathComponent());
                }
            }
        })::listen);

        session.getSelectionChanged().addListener(EdtWrappers.listenOnEdt((Set<School> selected) -> {
            final List<TreePath> paths = new ArrayList<>();
            for (final School select : selected) {
                final TreePath treePath = findTreePath(select, rootNode);
                if (treePath != null) {
                    paths.add(treePath);
                }
            }
            Dialogs.runOnEdt(() -> {
                selectionEnabled = false;
                final TreePath[] p = paths.toArray(new TreePath[0]);
                tree.setSelectionPaths(p);
                // The last path is scrolled into view only when none of the selected rows is
                // visible already.
                if (!anyPathVisible(p) && p.length > 0) {
                    tree.scrollPathToVisible(p[p.length - 1]);
                }
                selectionEnabled = true;
            });
        })::listen);

        final DebouncedTask repainter = EdtWrappers.invokeLater(tree::repaint);
        toolbar.getSelectionModel().addListener(value -> repainter.listen());
        summaryManager.getTransactions().addListener(repainter::listen);
    }

    /**
     * At root level, insertion uses a running index starting at 0, so added schools go before the
     * existing ones: root [A, B] plus [C, D] becomes [C, D, A, B]. Below root, children are
     * appended at the end. Child schools are added depth first under their own node.
     */
    private static void addSchoolNodes(final List<School> schools, final DefaultTreeModel treeModel, final DefaultMutableTreeNode rootNode)
    {
        int i = 0;
        for (final School s : schools) {
            final DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildTreePath(s, treeModel));
            if (rootNode.isRoot()) {
                treeModel.insertNodeInto(node, rootNode, i++);
            }
            else {
                treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
            }
            if (!s.getChildren().isEmpty()) {
                addSchoolNodes(s.getChildren(), treeModel, node);
            }
        }
    }

    /**
     * Depth-first search that compares the School held at the end of each node's stored path using
     * equals, returning the first match or null.
     */
    private static @Nullable TreePath findTreePath(final School s, final DefaultMutableTreeNode root)
    {
        final Enumeration<?> children = root.children();
        while (children.hasMoreElements()) {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            if (((DefaultMutableTreeNode)((TreePath)child.getUserObject()).getLastPathComponent()).getUserObject().equals(s)) {
                return new TreePath(child.getPath());
            }
            final TreePath path = findTreePath(s, child);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    /**
     * Walks from the school up through its parents, adds the model root and reverses the list, so
     * a school s with parent p gives [root, p, s].
     */
    private static TreePath buildTreePath(School s, final DefaultTreeModel treeModel)
    {
        final List<DefaultMutableTreeNode> nodes = new ArrayList<>();
        while (s != null) {
            nodes.add(new DefaultMutableTreeNode(s));
            s = s.getParent();
        }
        nodes.add((DefaultMutableTreeNode)treeModel.getRoot());
        Collections.reverse(nodes);
        return new TreePath(nodes.toArray());
    }

    /**
     * Handles both a node that holds a School directly and one that holds a path ending in a
     * School; anything else, such as the root, gives null.
     */
    static @Nullable School getSchoolOf(final DefaultMutableTreeNode node)
    {
        if (node.getUserObject() instanceof School) {
            return (School)node.getUserObject();
        }
        if (node.getUserObject() instanceof TreePath && ((DefaultMutableTreeNode)((TreePath)node.getUserObject()).getLastPathComponent()).getUserObject() instanceof School) {
            final TreePath path = (TreePath)node.getUserObject();
            return (School)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        }
        return null;
    }

    private boolean anyPathVisible(final TreePath[] p)
    {
        final Rectangle visibleRect = tree.getVisibleRect();
        for (final TreePath path : p) {
            // getPathBounds gives null for a path that has no displayed row, and such a path
            // counts as not visible.
            final Rectangle bounds = tree.getPathBounds(path);
            if (bounds != null && visibleRect.intersects(bounds)) {
                return true;
            }
        }
        return false;
    }

    JTree getTree()
    {
        return tree;
    }
}
