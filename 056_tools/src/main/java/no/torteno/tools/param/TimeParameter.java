/*
 * An optional time-of-day parameter that starts empty and is parsed and formatted through
 * DateTimeCodec, with an integer time-code view on top of it.
 */
package no.torteno.tools.param;

import java.time.LocalTime;
import java.util.Optional;

import no.torteno.tools.DateTimeCodec;

public class TimeParameter extends OptionalParameter<LocalTime> {
    private static final Unit FORMAT = new Unit("HH:MM:SS:XX");
    private static final Converter<Optional<LocalTime>> PARSER = Converters.converter(DateTimeCodec::parseTime, DateTimeCodec::formatTimeOptional);

    public TimeParameter(ParameterName name) {
        super(name, Optional.empty(), FORMAT, "", PARSER);
    }

    public void setTime(LocalTime time) {
        setValue(Optional.of(time));
    }

    public void setTimeCode(int time) {
        // The code is scaled by 10 before timeFromInt, and getTimeCode divides by 10, so a code
        // set here reads back unchanged when the codec round-trips.
        setTime(DateTimeCodec.timeFromInt(time*10));
    }

    public int getTimeCode() {
        // An empty value reads as code 0.
        return getValue().isPresent() ? DateTimeCodec.encodeTime(getValue().get()) / 10 : 0;
    }

    @Override
    public String getHelpText() {
        return "HH:MM[:SS[:XX]]";
    }
}
