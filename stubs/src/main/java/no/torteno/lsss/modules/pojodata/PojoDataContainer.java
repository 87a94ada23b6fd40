// Stand-in for the desktop host's interface of a module whose shown data can be read as plain data (JSON).
package no.torteno.lsss.modules.pojodata;

public interface PojoDataContainer {
    PojoData getPojoData();
}
