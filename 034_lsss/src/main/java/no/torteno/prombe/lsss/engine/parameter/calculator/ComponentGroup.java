/*
 * Whole-school parameter group: it binds fields to ParameterValues and creates the Calculator that
 * fills them. The constructor is package-private, so subclasses exist only in this package.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.ParameterGroup;
import no.torteno.prombe.lsss.engine.parameter.ParameterValues;
import no.torteno.tools.param.ParameterName;

public abstract class ComponentGroup
        extends ParameterGroup<ParameterValues> {
    ComponentGroup(ParameterName name) {
        super(name);
    }

    @Override
    public abstract List<ParameterBinding> getFields();

    public abstract Calculator createCalculator(
            EngineSession model, School school);
}
