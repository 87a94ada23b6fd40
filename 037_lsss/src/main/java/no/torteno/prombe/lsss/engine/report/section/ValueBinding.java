/*
 * Parameter binding specialised to the aggregate ParamValues holder, with a package-private
 * constructor that keeps creation inside this package.
 */
package no.torteno.prombe.lsss.engine.report.section;

import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.report.model.ParameterBinding;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.ValueCodec;
import no.torteno.tools.meta.Identifier;
import no.torteno.tools.meta.Unit;

public class ValueBinding extends ParameterBinding<ParamValues> {
    ValueBinding(Identifier key, Unit unit, ValueCodec<ParamValues> codec) {
        super(key, unit, codec);
    }
}
