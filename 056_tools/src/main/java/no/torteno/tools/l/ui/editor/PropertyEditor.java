package no.torteno.tools.l.ui.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.UiColors;

import org.jetbrains.annotations.Nullable;

/**
 * Base editor for properties.
 * @param <T> Parameter type
 */
public abstract class PropertyEditor<T extends Parameter<?>> {
    private final T item;
    private final EditorContext context;
    private final JLabel titleLabel;
    private final JLabel valueLabel;
    /**
     * Until setItems is called this stays empty, so anyLabelVisible() returns false and the
     * non-inline layout omits the value label column.
     */
    private Collection<? extends Parameter<?>> items = Collections.emptyList();
    /**
     * Read by HighlightLabel on every paint; null means the title is drawn without a fill.
     */
    @Nullable
    Color highlight;

    protected PropertyEditor(T item, EditorContext context) {
        this.item = item;
        this.context = context;
        this.titleLabel = new HighlightLabel(this, item.getTitle());
        this.titleLabel.setToolTipText(EditorUtil.getTitleTooltip(item));
        valueLabel = new JLabel(formatLabel(item.getType(), item.getLabel()));
    }
    
    private static String formatLabel(Unit type, String value) {
        if (type.getSymbol().isEmpty()) {
            return value;
        }
        if (value.isEmpty()) {
            return "[" + type.getSymbol() + "]";
        }
        if (value.startsWith("<html>")) {
            return "<html><nobr>" + "[" + type.getSymbol() + "]\u2003" + 
                    value.substring(6) + "<nobr>";
        }
        return "[" + type.getSymbol() + "]\u2003" + value;
    }

    public EditorContext getContext() {
        return context;
    }

    JLabel getTitleLabel() {
        return titleLabel;
    }

    JLabel getValueLabel() {
        return valueLabel;
    }

    protected T getItem() {
        return item;
    }

    public Collection<? extends Parameter<?>> getItems() {
        return items;
    }

    public void setItems(Collection<? extends Parameter<?>> items) {
        this.items = items;
    }
    
    /**
    * Adds a listener for clicking the label or value of the property editor.
    * @param listener Listener
    */
    public void addClickListener(DebouncedTask listener) {
        ClickListener clickListener = new ClickListener(this, listener);
        titleLabel.addMouseListener(clickListener);
        valueLabel.addMouseListener(clickListener);
    }

    /**
     * Adds the title label to the grid bag helper.
     * @param gridBag Grid bag helper
     */
    protected void addTitleLabel(GridBagHelper gridBag) {
        gridBag.add(titleLabel);
    }

    /**
     * Adds the component and label using the grid bag helper.
     * The component is added at the current position.
     * @param gridBag Grid bag helper
     * @param c Component to add
     */
    protected void layout(GridBagHelper gridBag, JComponent c) {
        // Inline editors share one cell, with the value label to the right of the component.
        // Otherwise the label gets its own cell.
        if (getContext().isInline(item)) {
            JPanel box = new JPanel(new BorderLayout());
            box.add(c);
            if (isLabelVisible(item)) {
                valueLabel.setBorder(BorderFactory.createEmptyBorder(0,6,0,0));
                box.add(valueLabel, BorderLayout.EAST);
            }
            addComponent(gridBag, box);
        }
        else {
            // This checks every item laid out together, not only this one. The label cell is then
            // added even when this item's label is empty, which keeps the column layout consistent
            // across the items.
            if (anyLabelVisible()) {
                gridBag.add(c);
                gridBag.nextCell();
                addComponent(gridBag, valueLabel);
            }
            else {
                addComponent(gridBag, c);
            }        
        }
    }
    
    /**
     * A label counts as visible if it has text or a statistics type other than NONE.
     */
    private static boolean isLabelVisible(Parameter<?> item) {
        return !item.getLabel().isEmpty() || item.getType() != Unit.NONE;
    }
    
    private boolean anyLabelVisible() {
        return items.stream().anyMatch(PropertyEditor::isLabelVisible);
    }

    /**
     * Adds a component using grid bag helper with correct settings
     * for this type of component.
     * @param gridBag Grid bag helper
     * @param c Component to add
     */
    private static void addComponent(GridBagHelper gridBag, JComponent c) {
        gridBag.getConstraints().anchor = GridBagConstraints.WEST;
        gridBag.addLast(c);
    }

    /**
     * Initializes components.
     * @param components Components
     */
    protected void setComponents(Component... components) {
        initComponents(Arrays.asList(components));
    }

    /**
     * Initializes components.
     * @param components Components
     */
    protected void initComponents(Collection<? extends Component> components) {
        // Both labels follow the same enabled and visible rules as the components. The tooltip is
        // set last, on getComponent().
        updateComponent(titleLabel);
        updateComponent(valueLabel);
        components.forEach(this::updateComponent);
        updateTooltip();
    }

    /**
     * Updates the component using the parameter.
     * @param component Component to update
     */
    private void updateComponent(Component component) {
        boolean enabled = getContext().isEnabled(item);
        // Text components keep their enabled state and toggle editability and colours instead.
        if (component instanceof JTextComponent) {
            // Special case to correctly handle disabled state for text fields
            JTextComponent textField = (JTextComponent) component;
            textField.setEditable(enabled);
            textField.setForeground(UiColors.getTextFieldForeground(enabled));
            textField.setBackground(UiColors.getTextFieldBackground(enabled));
        } else {
            component.setEnabled(enabled);
        }
        // Visibility depends only on isEditable(), separate from the enabled state above.
        component.setVisible(getItem().isEditable());
    }

    /**
     * Updates the tooltip for the component using the parameter.
     */
    private void updateTooltip() {
        getComponent().setToolTipText(EditorUtil.getEditorTooltip(item));
    }   
    
    /**
     * Lays out the editor for this property.
     * @param gridBag Grid bag helper
     */
    public abstract void layoutEditor(GridBagHelper gridBag);

    /**
     * Refreshes the editor.
     */
    public abstract void refresh();

    /**
     * Gets the editor component.
     * @return Editor component
     */
    public abstract JComponent getComponent();

    /**
     * Returns true if the component contains a valid value.
     * @return True if the component contains a valid value
     */
    public boolean isValid() {
        // Defaults to always valid; subclasses may override.
        return true;
    }
    
    /**
    * Sets a highlight color to the property editor.
    * @param color Highlight color
    */
    public void setHighlight(@Nullable Color color) {
        highlight = color;
        // Only the title label paints the highlight, so it is the only one repainted.
        titleLabel.repaint();
    }
}
