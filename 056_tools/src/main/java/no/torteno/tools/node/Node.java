/*
 * Saves a tree of labelled nodes to XML and loads it back: createElement and readElement both
 * recurse through getChildren and match elements to children by label name. Subclasses add
 * children by overriding getChildren, and may show a tree view other nodes through getSubNodes.
 */
package no.torteno.tools.node;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.param.ParameterName;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A labelled node of a tree of values, written to XML as an element named by its label that holds its
 * children's elements.
 */
public abstract class Node {

    private final ParameterName label;

    protected Node(ParameterName label) {
        this.label = label;
    }

    public ParameterName getLabel() {
        return label;
    }

    /** The node's label, the context its children are named in. */
    public ParameterName getContext() {
        return label;
    }

    /** The nodes a tree view shows under this one: its children, unless a node shows others. */
    public Collection<? extends Node> getSubNodes() {
        return getChildren();
    }

    /** None, unless a node holds others. */
    public Collection<? extends Node> getChildren() {
        return List.of();
    }

    public Element createElement() {
        // The label's name, not its title, names the element, so the name must stay the same for
        // saved XML to be read back.
        Element element = DocumentHelper.createElement(label.getName());
        for (Node child : getChildren()) {
            element.add(child.createElement());
        }
        return element;
    }

    /** Each child reads the element named by its label; a child whose element is missing keeps its values. */
    public void readElement(Element element) {
        for (Node child : getChildren()) {
            // element(name) gives the first child element of that name, so children that share a
            // label name all read that same element.
            Element childElement = element.element(child.getLabel().getName());
            if (childElement != null) {
                child.readElement(childElement);
            }
        }
    }
}
