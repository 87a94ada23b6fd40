/*
 * Stands for a ping with no usable grid geometry. GridConfig.fromPing and combine return one
 * shared instance of it, and isEmpty lets callers detect it.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * Empty set of sector bounds, corresponding to a defect ping.
 */
class EmptyGridConfig extends GridConfig {

    /**
     * All fields stay 0; only isEmpty differs from GridConfig.
     */
    EmptyGridConfig() {
    }

    @Override
    boolean isEmpty() {
        return true;
    }

}
