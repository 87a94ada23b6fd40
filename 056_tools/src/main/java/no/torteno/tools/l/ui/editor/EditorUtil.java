/*
 * Static helpers that give every property editor the same tooltips and the same error dialog for
 * rejected input.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Component;

import javax.swing.JOptionPane;

import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterException;

import org.jetbrains.annotations.Nullable;

/**
 * Tooltips and error messages of the property editors.
 */
final class EditorUtil {

    /**
     * Only static methods live here, so no instance is ever made.
     */
    private EditorUtil() {
    }

    /**
     * The title's tooltip names the parameter as it is saved.
     */
    static String getTitleTooltip(Parameter<?> item) {
        return item.getName();
    }

    /**
     * The editor's tooltip is the parameter's help text, if it has one.
     */
    @Nullable
    static String getEditorTooltip(Parameter<?> item) {
        String help = item.getHelpText();
        // The "<html>" prefix makes Swing render the help text as HTML. A parameter without help
        // text gets null, so the editor has no tooltip.
        return help != null ? "<html>" + help : null;
    }

    /**
     * Tells the user why the parameter rejected the value entered.
     */
    static void showError(ParameterException ex, Component component) {
        // The dialog is modal, so this call blocks until the user closes it; it is titled with the
        // parameter's title and placed over the given component.
        JOptionPane.showMessageDialog(component, ex.getMessage(), ex.getParameter().getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}
