/*
 * A calendar-date parameter whose value may be absent, with its text form and integer encoding
 * both delegated to DateTimeCodec. It starts empty, with the date-format string as its unit and an
 * empty label. A static helper splits an epoch timestamp between this parameter and a companion
 * time parameter.
 */
package no.torteno.tools.param;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Optional;

import no.torteno.tools.DateTimeCodec;

/**
 * Optional date parameter in YYYY-MM-DD form.
 */
public class DateParameter extends OptionalParameter<LocalDate> {

    private static final Unit DATE_FORMAT = new Unit("YYYY-MM-DD");
    /**
     * A plain function converter over Optional<LocalDate> rather than an OptionalConverter
     * wrapper, so DateTimeCodec.parseDate handles empty text itself.
     */
    private static final Converter<Optional<LocalDate>> CONVERTER = Converters.converter(DateTimeCodec::parseDate, DateTimeCodec::formatDateOptional);

    public DateParameter(ParameterName key) {
        super(key, Optional.empty(), DATE_FORMAT, "", CONVERTER);
    }

    @Override
    public String getHelpText() {
        return "YYYY-MM-DD";
    }

    public void setDate(LocalDate date) {
        // Optional.of rejects null, so clearing the date needs setValue(Optional.empty()) instead.
        setValue(Optional.of(date));
    }

    public void setDateFromInt(int dateEncoded) {
        setValue(DateTimeCodec.dateFromInt(dateEncoded));
    }

    public int getDateInt() {
        return DateTimeCodec.encodeDateOptional((Optional)getValue());
    }

    // Splits the epoch timestamp, taken as UTC, into the date and time parameters
    public static void setFromEpochMillis(long timestamp, DateParameter dateParam, TimeParameter timeParam) {
        // A timestamp of 3600000 ms gives a time of 01:00 on the epoch day.
        ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneOffset.UTC);
        LocalDate date = time.toLocalDate();
        LocalTime hour = time.toLocalTime();
        // The date is set before the time, so listeners on the date parameter still see the old
        // time.
        dateParam.setDate(date);
        timeParam.setTime(hour);
    }

}
