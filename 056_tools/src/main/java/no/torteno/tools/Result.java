/*
 * Holds either a value from of or an error string from ofError. Presence is judged only by whether
 * the value is non-null, and the accessors throw NoSuchElementException when the side they read is
 * missing.
 */
package no.torteno.tools;

import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

/** 
 * Similar to {@link java.util.Optional}, but with the addition that if unsuccessful, we have a human
 * readable explanation of why it was not successful.
 */
public class Result<T> {

    @Nullable private final T value;
    @Nullable private final String error;

    private Result(@Nullable T value, @Nullable String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> of(T value) { return new Result<>(value, null); }
    public static <T> Result<T> ofError(String error) { return new Result<>(null, error); }

    public boolean isPresent() { return value != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) consumer.accept(value);
    }

    public void ifPresentOrElse(Consumer<? super T> valueConsumer, Consumer<String> errorConsumer) {
        // When the value is absent, the stored error string goes to errorConsumer as is.
        if (value != null) valueConsumer.accept(value); else errorConsumer.accept(error);
    }

    public void ifError(Consumer<String> errorConsumer) {
        if (error != null) errorConsumer.accept(error);
    }

    public T get() {
        // The error text is not carried into this exception; read it with getError.
        if (value == null) throw new NoSuchElementException();
        return value;
    }

    public T orElse(T other) { return value != null ? value : other; }

    /**
     * Lombok's SneakyThrows lets the throw below compile without a throws X clause, so a checked
     * exception built by errorConverter escapes undeclared.
     */
    @SneakyThrows
    public <X extends Throwable> T orElseThrow(Function<String, X> errorConverter) {
        if (value != null) return value;
        throw errorConverter.apply(error);
    }

    public String getError() {
        // Mirrors get: calling this on a result built with of throws.
        if (error == null) throw new NoSuchElementException();
        return error;
    }
}
