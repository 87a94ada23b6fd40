package no.torteno.tools;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

/** DateTimeCodec can determine from a UTC time stamp the encoded date int (YYYYMMDD)
* and the encoded time int (HHMMSSmmm).
* <p>
* This class is thread-safe and immutable.
*/
public class DateTimeCodec {
	private final int date;
	private final int time;

	public DateTimeCodec(long utcTimeStampMillis) {
		ZonedDateTime utcDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(utcTimeStampMillis), ZoneOffset.UTC);
		date = encodeDate(utcDateTime.toLocalDate());
		time = encodeTime(utcDateTime.toLocalTime());
	}

	public static long toMillis(int date, int time) {
		// Throws NoSuchElementException when date is 0, since 0 decodes to empty.
		return ZonedDateTime.of(dateFromInt(date).get(), timeFromInt(time), ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	public int getDate() {
		return date;
	}

	public int getTime() {
		return time;
	}

	/**
	 * Example: 210555123 gives 21:05:55.123. Out-of-range fields throw DateTimeException.
	 */
	public static LocalTime timeFromInt(int time) {
		int hour = time / 10_000_000;
		time -= hour * 10_000_000;
		int minute = time / 100_000;
		time -= minute * 100_000;
		int second = time / 1_000;
		time -= second * 1_000;
		int millisecond = time;
		return LocalTime.of(hour, minute, second, millisecond * 1_000_000);
	}

	/** Encode a LocalTime as an integer time, for example 210555000 */
	public static int encodeTime(LocalTime localTime) {
		// Nanoseconds are truncated to milliseconds, so 21:05:55.9999 encodes as 210555999.
		return localTime.getHour() * 10_000_000 + localTime.getMinute() * 100_000
				+ localTime.getSecond() * 1_000 + localTime.getNano() / 1_000_000;
	}

	/** Encode an optional LocalTime as an integer time, for example 210555000. Empty LocalTime is encoded as 0. */
	public static int encodeTimeOptional(Optional<LocalTime> optLocalTime) {
		return optLocalTime.isPresent() ? encodeTime(optLocalTime.get()) : 0;
	}

	public static Optional<LocalTime> parseTime(String value) {
		// All non-digits are dropped, so "21:05" becomes "2105". Digits are then read in pairs as
		// HH MM SS CC.
		value = value.replaceAll("\\D+", "");
		if (value.isEmpty()) {
			return Optional.empty();
		}
		int time = Integer.parseInt(value);
		int length = value.length();
		// An odd digit count means a missing leading zero, so "905" is read as 09:05.
		if (value.length() % 2 != 0) {
			length++;
		}
		// Appends zero pairs up to HHMMSSCC: 2105 becomes 21050000, and times 10 gives 210500000.
		// Inputs longer than 8 digits are not padded and may be out of range.
		while (length < 8) {
			time *= 100;
			length += 2;
		}
		return Optional.of(timeFromInt(time * 10));
	}

	public static int timeStringToCentis(String value) {
		// The result is HHMMSSCC, and milliseconds below 10 are lost. Input with no digits gives
		// 0.
		return encodeTimeOptional(parseTime(value)) / 10;
	}

	/** Format an encoded time in centiseconds (HHMMSSCC) as a "HH:MM[:SS[:CC]]" formatted string */
	public static String formatTimeInt(int time) {
		// The input is in centiseconds, so times 10 gives the HHMMSSmmm form that timeFromInt
		// expects.
		return formatTime(timeFromInt(time * 10));
	}

	public static String formatTimeOptional(Optional<LocalTime> time) {
		return time.isPresent() ? formatTime(time.get()) : "";
	}

	public static String formatTime(LocalTime time) {
		int hour = time.getHour();
		int minute = time.getMinute();
		int second = time.getSecond();
		// Milliseconds below 10 are dropped. Seconds are printed whenever centiseconds are, so
		// 12:00:00.5 gives "12:00:00:50".
		int centisecond = time.getNano() / 10_000_000;
		StringBuilder timeString = new StringBuilder(11);
		timeString.append(String.format("%02d:%02d", hour, minute));
		if (second != 0 || centisecond != 0) {
			timeString.append(String.format(":%02d", second));
		}
		if (centisecond != 0) {
			timeString.append(String.format(":%02d", centisecond));
		}
		return timeString.toString();
	}

	public static Optional<LocalDate> parseDate(String value) {
		value = value.replaceAll("\\D+", "");
		if (value.isEmpty()) {
			return Optional.empty();
		}
		return dateFromInt(Integer.parseInt(value));
	}

	/** Decode a date int encoded with {@link #encodeDate} */
	public static Optional<LocalDate> dateFromInt(int date) {
		// 0 means an unknown date. Other invalid values throw DateTimeException from LocalDate.of.
		if (date == 0) {
			return Optional.empty();
		}
		int year = date / 10_000;
		date -= year * 10_000;
		int month = date / 100;
		date -= month * 100;
		return Optional.of(LocalDate.of(year, month, date));
	}

	/** Encode a LocalDate as an integer date YYYYMMDD, for example 20180824 */
	public static int encodeDate(LocalDate localDate) {
		return localDate.getYear() * 10_000 + localDate.getMonthValue() * 100 + localDate.getDayOfMonth();
	}

	/** Encode an optional LocalDate as an integer date YYYYMMDD, or 0 for an empty Optional, for example 20180824 */
	public static int encodeDateOptional(Optional<LocalDate> optLocalDate) {
		return optLocalDate.isPresent() ? encodeDate(optLocalDate.get()) : 0;
	}

	public static String formatDateOptional(Optional<LocalDate> date) {
		return date.isPresent() ? formatDate(date.get()) : "";
	}

	/** Format a date in ISO format YYYY-MM-DD */
	public static String formatDate(LocalDate date) {
		return DateTimeFormatter.ISO_LOCAL_DATE.format(date);
	}

	public static int dateStringToInt(String value) {
		return encodeDateOptional(parseDate(value));
	}

	/** Format an encoded date (YYYYMMDD) or 0 (unknown date) as a "YYYY-MM-DD" formatted string */
	public static String formatDateInt(int date) {
		return formatDateOptional(dateFromInt(date));
	}
}
