/*
 * The base of the parameter tree: each node has a ParameterName and possibly children, and maps
 * itself to and from a dom4j element. Writing creates an element and appends the elements of the
 * children included in XML. Reading matches each child element to a child by name, and subclasses
 * can create children or consume unmatched elements through createChild and loadChild. Elements
 * that nothing claims are logged at config level and skipped.
 */
package no.torteno.tools.param;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.xml.XmlReader;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public abstract class ParameterNode {

    public static final String NAME_ATTRIBUTE = "name";
    private final ParameterName context;

    protected ParameterNode(ParameterName context) {
        this.context = context;
    }

    public ParameterName getContext() {
        return context;
    }

    public Collection<? extends ParameterNode> getChildren() {
        return Collections.emptyList();
    }

    @Nullable
    public ParameterNode findChild(String name) {
        // A linear scan that returns the first child whose name matches, or null.
        return getChildren().stream().filter(p -> p.getContext().getName().equals(name)).findFirst().orElse(null);
    }

    public boolean isIncludedInXml() {
        return true;
    }

    public Element toElement() {
        Element element = newElement();
        for (ParameterNode child : getChildren()) {
            // Children excluded from XML, such as value-less parameters, are left out entirely
            // along with their subtrees.
            if (child.isIncludedInXml()) {
                element.add(child.toElement());
            }
        }
        return element;
    }

    public void fromElement(Element parent) {
        // The map is built once per call, and children created during the loop are added to it, so
        // later elements with the same name reuse them.
        Map<String, ParameterNode> childrenByName = childrenByName();
        for (Iterator<Element> iter = parent.elementIterator(); iter.hasNext();) {
            Element element = iter.next();
            String name = getElementName(element);
            ParameterNode child = childrenByName.get(name);
            if (child == null) {
                // Only consulted when no existing child has the name; a null result falls through
                // to loadChild.
                child = createChild(name);
                if (child != null) {
                    childrenByName.put(name, child);
                }
            }
            if (child != null) {
                child.fromElement(element);
            } else if (!loadChild(name, element)) {
                ErrorLogs.LOG.config("Ignoring XML for " + XmlReader.getPath(element));
            }
        }
    }

    public static String getElementName(Element element) {
        Attribute attribute = element.attribute(NAME_ATTRIBUTE);
        return attribute != null ? attribute.getValue() : element.getName();
    }

    @Nullable
    protected ParameterNode createChild(String name) {
        return null;
    }

    public boolean loadChild(String name, Element element) {
        return false;
    }

    private Map<String, ParameterNode> childrenByName() {
        Map<String, ParameterNode> result = new HashMap<>();
        for (ParameterNode p : getChildren()) {
            // If two children share a name, the later one replaces the earlier, so only the last
            // is matched while reading.
            result.put(p.getContext().getName(), p);
        }
        return result;
    }

    protected Element newElement() {
        // The tag is the node's own name; Parameter overrides this to use a fixed tag with a name
        // attribute.
        return DocumentHelper.createElement(getContext().getName());
    }

    protected Element newNamedElement(String tag) {
        return DocumentHelper.createElement(tag).addAttribute(NAME_ATTRIBUTE, getContext().getName());
    }
}
