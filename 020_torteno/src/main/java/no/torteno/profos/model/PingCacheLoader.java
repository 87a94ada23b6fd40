package no.torteno.profos.model;

import com.google.common.cache.CacheLoader;

class PingCacheLoader extends CacheLoader<DataEntry, Ping>
{
    final PingLoader loader;

    PingCacheLoader(final PingLoader loader)
    {
        this.loader = loader;
    }

    public Ping loadPing(final DataEntry key)
    {
        return loader.loadPing(key);
    }

    @Override
    public Ping load(final DataEntry key)
    {
        // Throws no checked exception, because PingLoader.loadPing returns a placeholder ping on
        // read errors.
        return loadPing(key);
    }
}
