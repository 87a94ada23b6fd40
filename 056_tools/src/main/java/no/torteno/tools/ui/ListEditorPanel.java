package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.tools.progress.ChangeNotifier;

/**
 * A panel that handles mapping of items from a source list to a target list. The
 * two lists can be specified at construction, but all buttons and the layout
 * are handled by the panel. All new items are appended to the end of the target
 * list.
 *
 * @param <T> Type of items in the two lists.
 */
public class ListEditorPanel <T extends Comparable<? super T>> extends JPanel {

    /** Reference to the source list of items. */
    protected final List<T> sourceItems;
    /** List visible to the user. */
    protected final JList<T> sourceList;
    /** Reference to the target list of items. */
    protected final List<T> targetItems;
    /** List visible to the user. */
    protected final JList<T> targetList;
    private final JLabel sourceLabel = new JLabel();
    private final JLabel targetLabel = new JLabel();
    /** Add button. */
    protected final JButton addButton = new JButton("Add");
    /** Remove button. */
    private final JButton removeButton = new JButton("Remove");
    /** Change notifier for when items are added or removed. */
    private final ChangeNotifier changeNotifier = new ChangeNotifier();
    /** Target listeners, told by Add and Remove, as a new model adds no child component. */
    private final List<ContainerListener> targetListeners = new ArrayList<>();

    /**
     * Creates a new instance of {@code ListEditorPanel} with given source and
     * target lists.
     *
     * @param sourceItems The list where the items can be chosen from.
     * @param targetItems The list where the chosen items are displayed.
     * @param title Header text of the panel.
     */
    public ListEditorPanel(List<T> sourceItems, List<T> targetItems, String title) {
        this(sourceItems, targetItems, title, new JList<T>(), new JList<T>());
    }

    /**
     * Creates a new instance of {@code ListEditorPanel} with given source and
     * target lists.
     *
     * @param sourceItems The list where the items can be chosen from.
     * @param targetItems The list where the chosen items are displayed.
     * @param title Header text of the panel.
     * @param sourceJList The initial source JList component.
     * @param targetJList The initial target JList component.
     */
    public ListEditorPanel(List<T> sourceItems, List<T> targetItems, String title, JList<T> sourceJList, JList<T> targetJList) {
        // Construct
        super(new GridBagLayout());
        // One constraints object is shared by all columns. Each column sets gridx, fill and
        // weights before its add call, which copies the constraints.
        GridBagConstraints c = new GridBagConstraints();

        // Init instance fields and JList's
        this.sourceItems = sourceItems;
        this.targetItems = targetItems;
        sourceList = sourceJList;
        targetList = targetJList;
        // Add and Remove change the passed target list in place, so the caller sees the user's
        // edits in it.
        sourceList.setModel(new ItemListModel<T>(this.sourceItems));
        targetList.setModel(new ItemListModel<T>(this.targetItems));

        // Set layout controls
        c.insets = new Insets(3, 3, 3, 3);

        // Target scroll controls
        JScrollPane targetScroll = new JScrollPane(targetList);
        // The target list goes in the left column and the source list in the right, with the
        // buttons between them.
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        JPanel tmpTargetPanel = new JPanel(new BorderLayout());
        // A tiny preferred size makes both lists share width by their equal weights rather than by
        // the width of their content.
        tmpTargetPanel.setPreferredSize(new Dimension(10, 10));
        tmpTargetPanel.add(targetScroll);
        tmpTargetPanel.add(targetLabel, BorderLayout.NORTH);
        add(tmpTargetPanel, c);

        // Buttons controls
        c.gridx = 1;
        // Buttons keep their natural size and take no extra space.
        c.fill = GridBagConstraints.NONE;
        c.weighty = 0;
        c.weightx = 0;
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        buttonsPanel.add(createButtonPanel());
        // Force button panel to start at the same y-position
        // as the lists (under the title)
        buttonsPanel.add(new JLabel(" "), BorderLayout.NORTH);
        add(buttonsPanel, c);

        // Source scroll controls
        JScrollPane sourceScroll = new JScrollPane(sourceList);
        c.gridx = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        JPanel tmpSourcePanel = new JPanel(new BorderLayout());
        tmpSourcePanel.setPreferredSize(new Dimension(10, 10));
        tmpSourcePanel.add(sourceScroll);
        tmpSourcePanel.add(sourceLabel, BorderLayout.NORTH);
        add(tmpSourcePanel, c);

        // Decorations and sizes
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    /**
     * Add listener for when the target list is updated.
     *
     * @param listener Listener to notify.
     * @see JList#addContainerListener(java.awt.event.ContainerListener)
     */
    public void addTargetListener(ContainerListener listener) {
        targetList.addContainerListener(listener);
        targetListeners.add(listener);
    }

    /**
     * @return Notifier for when items are added or removed.
     */
    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Create buttons panel.
     *
     * @return The created and populated panel.
     */
    private Box createButtonPanel() {
        // bindAddButton is overridable and runs from the constructor, so an override runs before
        // the subclass's own fields are set.
        bindAddButton();
        bindRemoveButton();

        // Create panel
        Box panel = Box.createVerticalBox();
        panel.add(Box.createVerticalGlue());
        JPanel l_inPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        l_inPanel.add(addButton, c);
        c.gridx = 1;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        l_inPanel.add(removeButton, c);
        panel.add(l_inPanel);
        panel.add(Box.createVerticalGlue());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

        return panel;
    }

    /**
     * Wire events to the remove button.
     */
    private void bindRemoveButton() {
        removeButton.addActionListener(e -> {
            // Remove selected items
            targetItems.removeAll(targetList.getSelectedValuesList());

            // Update view of selected list
            targetList.setModel(new ItemListModel<T>(targetItems));
            targetListeners.forEach(l -> l.componentRemoved(new ContainerEvent(targetList, ContainerEvent.COMPONENT_REMOVED, null)));

            // Fires even when nothing was selected or removed.
            changeNotifier.fireChange();
        });
    }

    /**
     * Wire events to the add button.
     */
    protected void bindAddButton() {
        addButton.addActionListener(e -> {
            // Read out selected items
            List<T> selItems = sourceList.getSelectedValuesList();

            // Add items to target list
            for (T curItem : selItems) {
                // Items already in the target are skipped. New ones are appended in the source
                // list's top-to-bottom order.
                if (!targetItems.contains(curItem)) {
                    targetItems.add(curItem);
                }
            }

            // Update view of selected list
            targetList.setModel(new ItemListModel<T>(targetItems));
            targetListeners.forEach(l -> l.componentAdded(new ContainerEvent(targetList, ContainerEvent.COMPONENT_ADDED, null)));

            // Fires even when nothing was selected or added.
            changeNotifier.fireChange();
        });
    }

    /**
     * Gets list of items to select from.
     *
     * @return The list where the user selects items.
     */
    public List<T> getSourceItems() {
        return sourceItems;
    }

    /**
     * Gets underlying source list.
     *
     * @return The source JList component viewed on the right.
     */
    public JList<T> getSourceList() {
        return sourceList;
    }

    /**
     * Gets the list of selected items.
     *
     * @return List of items chosen by the user.
     */
    public List<T> getTargetItems() {
        return targetItems;
    }

    /**
     * Gets underlying target list.
     *
     * @return The target JList component viewed on the left.
     */
    public JList<T> getTargetList() {
        return targetList;
    }

    /**
     * Sets title of source list.
     *
     * @param title Source list title.
     */
    public void setSourceTitle(String title) {
        sourceLabel.setText(title);
    }

    /**
     * Sets title of target list.
     *
     * @param title Target list title.
     */
    public void setTargetTitle(String title) {
        targetLabel.setText(title);
    }

    /**
     * @return The {@code Add} button.
     */
    public JButton getAddButton() {
        return addButton;
    }

    /**
     * @return The {@code Remove} button.
     */
    public JButton getRemoveButton() {
        return removeButton;
    }
}
