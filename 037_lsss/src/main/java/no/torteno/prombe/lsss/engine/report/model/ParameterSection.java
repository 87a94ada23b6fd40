/*
 * Groups parameter bindings under a key that becomes an XML element, unless the section uses the
 * reserved top-level key and writes its bindings straight into the parent element.
 */
package no.torteno.prombe.lsss.engine.report.model;

import java.util.List;

import no.torteno.tools.meta.Identifier;

public abstract class ParameterSection<C extends ParamBase> {
    /**
     * Reserved key; sections built with it have no element of their own.
     */
    protected static final Identifier TOP_LEVEL = new Identifier("topLevel");
    private final Identifier key;

    protected ParameterSection(Identifier key) {
        this.key = key;
    }

    public Identifier getKey() {
        // Callers must test isTopLevel first, as writeSections and readSections do, because the
        // assertion fails for top-level sections when assertions are enabled.
        assert !this.isTopLevel();
        return this.key;
    }

    public boolean isTopLevel() {
        return this.key.equals(TOP_LEVEL);
    }

    public abstract List<? extends ParameterBinding<C>> getBindings();
}
