/*
 * Draws each school row of the school tree as a composite panel: the school label tinted with the
 * school's colour, an optional main-category label, two small progress bars and an expand or
 * collapse icon. Rows whose node holds no school fall back to the default tree rendering. The map
 * from category id to category is read at construction and read again, through a debounced task,
 * whenever the configuration or the category table reports a change. Every call builds new
 * components, and applyBackground copies the label's background onto the surrounding parts so the
 * whole row shares one tint.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.promus.lsss.browser.color.SchoolColors;
import no.torteno.promus.lsss.engine.CategoryLookup;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.ui.EdtWrappers;

final class SchoolCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * Not final because the debounced task below swaps in a fresh map after configuration or
     * category updates.
     */
    private Map<Integer, AcousticCategory> categories;
    private final GrowthSession controller;
    private final LsssContext context;

    SchoolCellRenderer(final LsssContext context, final GrowthSession controller)
    {
        this.context = context;
        categories = this.context.getData().getAcousticCategories().getCategoriesById();
        this.controller = controller;
        // Debounced so that a burst of change events triggers a single reload of the category map.
        final no.torteno.tools.progress.DebouncedTask c = EdtWrappers.invokeLater(() ->
            categories = this.context.getData().getAcousticCategories().getCategoriesById());
        context.configurationChanged().addListener(c::listen);
        context.getData().getAcousticCategories().updates().addListener(c::listen);
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object node, boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean focused)
    {
        // Selection is worked out again from the tree's own selection model, so a node counts as
        // selected if any selected path ends at it.
        selected = isPathSelected(tree, node, selected);
        final School school = SchoolTreeView.getSchoolOf((DefaultMutableTreeNode)node);
        if (school == null) {
            return super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, focused);
        }
        // A school with a parent sits nested under another school, and its label is drawn in gray.
        final boolean isSingleCase = school.getParent() != null;

        final JPanel panel = new JPanel(new BorderLayout());

        final JPanel textPanel = new JPanel(new GridBagLayout());
        final JLabel label = new JLabel(controller.getSchoolLabel(school));
        if (isSingleCase) {
            label.setForeground(Color.GRAY);
        }
        if (!selected) {
            final Color c = SchoolColors.colorOf(school);
            // Keeps the school colour but at alpha 128, about half transparent.
            final Color translucent = new Color(c.getRed(), c.getGreen(), c.getBlue(), 128);
            label.setOpaque(false);
            label.setBackground(translucent);
        }
        else {
            final Color c = Color.DARK_GRAY;
            // Selected rows take a faint dark gray, alpha 50, in place of the school colour.
            label.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 50));
        }
        applyBackground(label, List.of(panel));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        textPanel.add(label, gbc);

        // Schools without correction items keep an empty label, so the fixed 90 by 20 size still
        // holds the column width and rows stay aligned.
        JLabel categoryLabel = new JLabel();
        if (school.hasCorrectionItems()) {
            categoryLabel = createCategoryLabel(school, label);
        }
        categoryLabel.setPreferredSize(new Dimension(90, 20));
        gbc.weightx = 0.5;
        gbc.gridx = 1;
        textPanel.add(categoryLabel, gbc);

        final JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JComponent c = createQualityBars(tree, school, label);
        c.setOpaque(false);
        status.add(c);

        if (!leaf) {
            final JLabel mark = new JLabel();
            if (expanded) {
                mark.setIcon(getOpenIcon());
            }
            else {
                mark.setIcon(getClosedIcon());
            }
            mark.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            panel.add(mark, BorderLayout.WEST);
        }
        panel.add(textPanel, BorderLayout.CENTER);
        panel.add(status, BorderLayout.EAST);

        // Applied a second time now that textPanel is also in the panel, so the centre area shows
        // the same background as the label.
        applyBackground(label, List.of(panel, textPanel));
        status.setOpaque(false);
        textPanel.setOpaque(false);
        panel.setOpaque(true);
        label.setFont(new Font("Monospaced", Font.PLAIN, 12));
        return panel;
    }

    private JLabel createCategoryLabel(final School school, JLabel label)
    {
        final JLabel categoryLabel = new JLabel();
        // The entry key is a category id looked up in the current map, and the value is a
        // fraction, e.g. 0.873 becomes (int) 87.3, shown as 87%.
        final Map.Entry<Integer, Float> categoryEntry = CategoryLookup.mainCategory(school);
        if (categoryEntry != null) {
            final AcousticCategory cat = categories.get(categoryEntry.getKey());
            // An id missing from the map is shown as "UNKNOWN", so a stale map still draws a row.
            categoryLabel.setText("  " + ((cat != null) ? cat.getAcousticCategoryName() : "UNKNOWN") + " " + (int)(100 * categoryEntry.getValue()) + "%");
            applyBackground(label, List.of(categoryLabel));
        }
        return categoryLabel;
    }

    /**
     * Builds two 30 pixel bars as tall as the label: one from the status progress and one from the
     * status step.
     */
    private static JComponent createQualityBars(final JTree tree, final School school, final JLabel label)
    {
        final JProgressBar progressBar = new JProgressBar();
        // A progress of zero fills the bar in the tree background colour, so it looks empty rather
        // than drawing an empty bar.
        if (school.getStatus().getProgress() == 0) {
            progressBar.setValue(100);
            progressBar.setForeground(tree.getBackground());
        }
        else {
            final int val = school.getStatus().getProgress();
            // Values below 100 are orange; 100 or more is green.
            if (val < 100) {
                progressBar.setForeground(Color.ORANGE);
            }
            else {
                progressBar.setForeground(new Color(0x80B380));
            }
            progressBar.setValue(val);
        }
        progressBar.setPreferredSize(new Dimension(30, label.getPreferredSize().height));
        progressBar.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 3));
        progressBar.setOpaque(false);
        final JProgressBar stepBar = new JProgressBar();
        final int value = school.getStatus().getStep();
        // Same rule as the progress bar, with a slightly lighter green once finished.
        if (value == 0) {
            stepBar.setValue(100);
            stepBar.setForeground(tree.getBackground());
        }
        else {
            if (value < 100) {
                stepBar.setForeground(Color.ORANGE);
            }
            else {
                stepBar.setForeground(new Color(0x80CC80));
            }
            stepBar.setValue(value);
        }
        stepBar.setPreferredSize(new Dimension(30, label.getPreferredSize().height));
        stepBar.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 3));
        stepBar.setOpaque(false);

        final JComponent c = new JPanel(new BorderLayout());
        c.setOpaque(true);
        c.add(progressBar, BorderLayout.WEST);
        c.add(stepBar, BorderLayout.EAST);
        applyBackground(label, List.of(progressBar, stepBar, c));
        return c;
    }

    /**
     * Returns false whenever the selection model has no paths, even if the passed flag was true;
     * otherwise returns the flag, or true once a selected path ends at this node.
     */
    private static boolean isPathSelected(final JTree tree, final Object node, boolean selected)
    {
        final TreePath[] paths = tree.getSelectionModel().getSelectionPaths();
        if (paths == null) {
            return false;
        }
        for (final TreePath p : paths) {
            if (node.equals(p.getLastPathComponent())) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    private static void applyBackground(final JLabel first, final List<? extends JComponent> components)
    {
        for (final JComponent component : components) {
            component.setBackground(first.getBackground());
        }
    }
}
