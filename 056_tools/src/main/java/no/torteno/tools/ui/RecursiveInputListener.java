/*
 * Installs this one adapter as the focus, key, mouse and mouse-motion listener on a root component
 * and on every descendant. A shared container listener keeps that coverage as children are later
 * added or removed. Subclasses override only the input callbacks they need, and detach removes the
 * listeners from the whole current tree.
 */
package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

public abstract class RecursiveInputListener extends InputAdapter {

    private final Component root;
    /**
     * Number of attaches minus detaches across the tree; detach asserts that it is back at zero.
     */
    private int listenerDepth;

    /**
     * One instance is registered on every container, so a newly added child gets the same
     * listeners and a removed child loses them.
     */
    private final ContainerListener containerListener = new ContainerListener() {
        @Override
        public void componentAdded(ContainerEvent e) {
            attachRecursively(e.getChild());
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            detachRecursively(e.getChild());
        }
    };

    protected RecursiveInputListener(Component root) {
        this.root = root;
        // Runs inside the constructor, so subclass fields are not yet initialized when the
        // listeners are first added.
        attachRecursively(root);
    }

    public void detach() {
        detachRecursively(root);
        // The check holds only when the tree being detached contains the same components that were
        // attached.
        assert listenerDepth == 0 : listenerDepth;
    }

    private void attachRecursively(Component component) {
        // Counts once per component; for example, a panel holding two buttons raises the depth by
        // three.
        listenerDepth++;

        component.addFocusListener(this);
        component.addKeyListener(this);
        component.addMouseListener(this);
        component.addMouseMotionListener(this);

        if (component instanceof Container) {
            Container container = (Container)component;
            container.addContainerListener(containerListener);
            for (int i = 0; i < container.getComponentCount(); i++) {
                attachRecursively(container.getComponent(i));
            }
        }
    }

    final void detachRecursively(Component component) {
        listenerDepth--;

        component.removeFocusListener(this);
        component.removeKeyListener(this);
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);

        if (component instanceof Container) {
            Container container = (Container)component;
            container.removeContainerListener(containerListener);
            for (int i = 0; i < container.getComponentCount(); i++) {
                detachRecursively(container.getComponent(i));
            }
        }
    }
}
