// Stand-in for the processing engine's configuration context: the window the configuration editors belong to.
package no.torteno.korona.config;

import java.awt.Component;

import org.jetbrains.annotations.Nullable;

public record ConfigContext(@Nullable Component parent) {
}
