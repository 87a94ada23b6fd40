/*
 * A value-less tree entry with an empty label. Its UI component comes from a replaceable factory,
 * which by default creates a new empty JLabel on each call.
 */
package no.torteno.tools.param;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Represents a label entry in a parameter tree.
 */
public class LabelParameter extends NoValueParameter {

    private Supplier<JComponent> componentFactory = JLabel::new;

    public LabelParameter(ParameterName key) {
        super(key, Unit.NONE, "");
    }

    public void setComponentFactory(Supplier<JComponent> componentFactory) {
        this.componentFactory = componentFactory;
    }

    public Supplier<JComponent> getComponentFactory() {
        return componentFactory;
    }

}
