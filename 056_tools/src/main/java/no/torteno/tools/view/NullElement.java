/*
 * Shared do-nothing element used as current when nothing is hit.
 */
package no.torteno.tools.view;

class NullElement extends Element2 {

    private NullElement() {
    }

    static final NullElement instance = new NullElement();
}
