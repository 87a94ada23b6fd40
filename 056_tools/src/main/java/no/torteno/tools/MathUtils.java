/*
 * Stateless static helpers: clamping, rounding and wrapping numbers, converting between lists,
 * primitive arrays and text, hex and Base64 coding, digests, URLs, file-name checks and filtering
 * collections by type. No method keeps state between calls; only toggle and fill change what they
 * are given, and the constant arrays are shared by all callers.
 */
package no.torteno.tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Small static helpers shared by the library: numbers, text encoding and formatting, arrays and collections.
 */
public final class MathUtils {

	/** The character set of all text the library reads and writes. */
	public static final Charset CHARSET = StandardCharsets.UTF_8;

	public static final Charset ENCODING = CHARSET;

	/**
	 * Zero-length arrays cannot change, so one shared instance serves every caller that needs an
	 * empty result.
	 */
	public static final int[] EMPTY_INTS = new int[0];

	public static final float[] EMPTY_FLOATS = new float[0];

	public static final Object[] NO_OPTIONS = new Object[0];

	private MathUtils() {
	}

	public static int clamp(int x, int lo, int hi) {
		// When lo exceeds hi the result is lo; clamp(15, 0, 10) gives 10.
		return Math.max(lo, Math.min(hi, x));
	}

	public static float clamp(float x, float lo, float hi) {
		return Math.max(lo, Math.min(hi, x));
	}

	public static double clamp(double x, double lo, double hi) {
		return Math.max(lo, Math.min(hi, x));
	}

	/** The value rounded to a multiple of 1 / factor: round(1.23456, 100) gives 1.23. */
	public static double round(double value, double factor) {
		// Halves round toward positive infinity through Math.round: round(2.5, 1) gives 3 and
		// round(-2.5, 1) gives -2.
		return Math.round(value * factor) / factor;
	}

	public static float min(float a, float b) {
		return Math.min(a, b);
	}

	/** The largest of the values. */
	public static double max(double first, double... others) {
		double max = first;
		for (double value : others) {
			max = Math.max(max, value);
		}
		return max;
	}

	public static float hypot(float a, float b) {
		return (float) Math.sqrt(a * a + b * b);
	}

	public static double length(double dx, double dy) {
		return Math.hypot(dx, dy);
	}

	public static double offset(double x, double d) {
		return x + d;
	}

	/** The element step places after current in the list, wrapping around at both ends. */
	@SuppressWarnings("unchecked")
	public static <T> T cycle(List<?> list, T current, int step) {
		// A current value that is not in the list has index -1, so a step of 1 then gives the
		// first element; an empty list makes floorMod throw ArithmeticException.
		int i = list.indexOf(current);
		// floorMod keeps the index in range: in a list of 3, index 0 with step -1 gives index 2.
		return (T) list.get(Math.floorMod(i + step, list.size()));
	}

	public static <T> T lastOf(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** Removes from set what is in items and adds what is not. */
	public static <T> void toggle(Set<T> set, Set<T> items) {
		for (T item : items) {
			// remove reports whether the item was present, so one call decides which way to go:
			// {a, b} toggled with {b, c} becomes {a, c}.
			if (!set.remove(item)) {
				set.add(item);
			}
		}
	}

	/** Whether the value holds the term, ignoring case. */
	public static boolean matches(String value, String term) {
		// The root locale keeps lowercasing the same whatever the user's language; an empty term
		// matches every value.
		return value.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
	}

	public static int[] toIntArray(List<Integer> values) {
		return values.stream().mapToInt(Integer::intValue).toArray();
	}

	public static float[] toFloatArray(List<Float> values) {
		float[] result = new float[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/** A time or count as a coordinate. */
	public static double toDouble(long value) {
		return value;
	}

	public static double[] toDoubles(float[] values) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}

	public static float[] toFloats(double[] values) {
		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (float) values[i];
		}
		return result;
	}

	public static List<Path> toPaths(List<File> files) {
		return files.stream().map(File::toPath).toList();
	}

	public static DecimalFormatSymbols formatSymbols() {
		return DecimalFormatSymbols.getInstance(Locale.ROOT);
	}

	/** Drops the trailing zeros of a formatted decimal number, and its point when nothing follows: "2.50" gives "2.5", "3.00" gives "3". */
	public static String removeTrailingZeros(String number) {
		// The exponent, if any, is split off first so that only zeros before it are dropped:
		// "2.50e3" gives "2.5e3".
		int end = number.indexOf('e') >= 0 ? number.indexOf('e') : number.indexOf('E') >= 0 ? number.indexOf('E') : number.length();
		String mantissa = number.substring(0, end);
		// Without a point, trailing zeros are significant digits, so "100" must come back whole
		// and not as "1".
		if (mantissa.indexOf('.') < 0) {
			return number;
		}
		mantissa = mantissa.replaceAll("0+$", "").replaceAll("\\.$", "");
		return mantissa + number.substring(end);
	}

	public static String format(String pattern, Object... args) {
		return String.format(Locale.ROOT, pattern, args);
	}

	/** The shortest text that parses back to the value, without a trailing ".0": 2.5f gives "2.5", 3f gives "3". */
	public static String formatFloat(float value) {
		String text = Float.toString(value);
		// Only a plain ".0" ending is dropped, so 1e10f stays "1.0E10".
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}

	/** The shortest text that parses back to the value, without a trailing ".0": 2.5 gives "2.5", 3.0 gives "3". */
	public static String formatDouble(double value) {
		String text = Double.toString(value);
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}

	public static String format(double x) {
		return new AdaptiveNumberFormat().format(x);
	}

	/** A {@link #format(String, Object...)} pattern with as many decimals as a tick spacing needs. */
	public static String tickPattern(double tick) {
		// The count is the decimals needed to show the tick's first digit. For 0.05, -log10 gives
		// about 1.3, which rounds up to 2 and gives "%.2f"; ticks of 1 or more give "%.0f". The
		// 1e-9 stops a power of ten such as 0.001, whose logarithm can come out a hair above 3,
		// from gaining a decimal.
		int decimals = Math.max(0, (int) Math.ceil(-Math.log10(tick) - 1e-9));
		return "%." + decimals + "f";
	}

	/** A formatter for the pattern in the system's time zone, so it formats instants too. */
	public static DateTimeFormatter dateTimeFormatter(String pattern) {
		return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).withZone(ZoneId.systemDefault());
	}

	public static DateTimeFormatter dateFormatter(String pattern) {
		return dateTimeFormatter(pattern);
	}

	public static String encodeBytes(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	public static byte[] decodeBytes(String hex) {
		// Throws IllegalArgumentException for an odd length or for a character that is not a hex
		// digit.
		return HexFormat.of().parseHex(hex);
	}

	public static String toBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] fromBase64(String text) {
		return Base64.getDecoder().decode(text);
	}

	public static MessageDigest messageDigest() {
		try {
			// Every Java platform must support SHA-256, so the catch only turns a checked
			// exception into an unchecked one; each call returns a new digest.
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static URL toUrl(String url) {
		try {
			// URI.create throws IllegalArgumentException on bad syntax, toURL throws it for a
			// relative URI, and the catch wraps the rest, so every failure reaches the caller as
			// that one type.
			return URI.create(url).toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(url, e);
		}
	}

	/** The folder programs keep their per-user data in: %LOCALAPPDATA% on Windows, else the home folder. */
	public static Path dataDirectory() {
		String localAppData = System.getenv("LOCALAPPDATA");
		return localAppData != null ? Path.of(localAppData) : Path.of(System.getProperty("user.home"));
	}

	/** x squared. */
	public static double sqr(double x) {
		return x * x;
	}

	/** An angle in degrees in [0, 360). */
	public static double normalizeAngle(double degrees) {
		double angle = degrees % 360;
		// The remainder keeps the sign of degrees: -90 stays -90 here and then becomes 270, and
		// 720 gives 0.
		return angle < 0 ? angle + 360 : angle;
	}

	/** The compass bearing in degrees [0, 360) of a velocity with north and east components. */
	public static double bearing(double north, double east) {
		// atan2 takes east first so that north is 0 degrees and east is 90: (0, -1) gives -90,
		// which normalizes to 270.
		return normalizeAngle(Math.toDegrees(Math.atan2(east, north)));
	}

	/** An index wrapped into [0, count): -1 gives count - 1. */
	public static int wrapIndex(int index, int count) {
		return Math.floorMod(index, count);
	}

	/** A coordinate wrapped into [0, count). */
	public static double wrapCoord(double x, double count) {
		double wrapped = x % count;
		return wrapped < 0 ? wrapped + count : wrapped;
	}

	/** A value wrapped into [0, count). */
	public static double wrap(double x, double count) {
		return wrapCoord(x, count);
	}

	/** The double that a float's decimal text stands for: 0.1f gives 0.1, not 0.10000000149. */
	public static double toDouble(float value) {
		return Double.parseDouble(Float.toString(value));
	}

	/** Whole seconds of a time in milliseconds, rounded down. */
	public static long toSeconds(long millis) {
		// floorDiv rounds toward negative infinity: -1 ms gives -1 s where plain division would
		// give 0, and 1999 ms gives 1.
		return Math.floorDiv(millis, 1000L);
	}

	/** A count or time that must not be negative. */
	public static long checkedCount(long value) {
		if (value < 0) {
			throw new ArithmeticException("Negative count: " + value);
		}
		return value;
	}

	public static void fill(float[][] rows, float value) {
		for (float[] row : rows) {
			java.util.Arrays.fill(row, value);
		}
	}

	/** Whether a file name ends with the extension (".dat"), in any case. */
	public static boolean hasExtension(String fileName, String extension) {
		return fileName.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT));
	}

	/** The items of one type, in order. */
	public static <T> java.util.stream.Stream<T> ofType(java.util.Collection<?> items, Class<T> type) {
		// isInstance is false for null, so null items are dropped; the stream reads the collection
		// only when it is consumed.
		return items.stream().filter(type::isInstance).map(type::cast);
	}

	public static <T> List<T> filterByType(java.util.Collection<?> items, Class<T> type) {
		return ofType(items, type).toList();
	}
}
