package no.torteno.tools.concurrent;

/**
 * The handle of a task run apart from its caller, through which the caller can cancel it.
 */
public class AsyncHandle extends CancelToken {
}
