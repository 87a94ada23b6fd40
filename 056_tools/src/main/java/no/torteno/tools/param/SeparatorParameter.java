/*
 * A value-less parameter that only marks a visual break, a line or a space. Instances come from
 * the two factories and all share one placeholder name and an empty label.
 */
package no.torteno.tools.param;

public class SeparatorParameter extends NoValueParameter {

    private final SeparatorType type;

    private SeparatorParameter(SeparatorType type) {
        super(new ParameterName("NoName", ""), Unit.NONE, "");
        this.type = type;
    }

    public static SeparatorParameter line() {
        return new SeparatorParameter(SeparatorType.LINE);
    }

    public static SeparatorParameter space() {
        return new SeparatorParameter(SeparatorType.SPACE);
    }

    public SeparatorType getSeparatorType() {
        return type;
    }
}
