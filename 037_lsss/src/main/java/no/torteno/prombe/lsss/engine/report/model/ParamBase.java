/*
 * Common base for the value holders that the parameter bindings read and write.
 */
package no.torteno.prombe.lsss.engine.report.model;

public class ParamBase {
}
