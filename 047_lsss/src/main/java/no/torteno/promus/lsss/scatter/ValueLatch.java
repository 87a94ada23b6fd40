/*
 * Latches the first float it is given and afterwards reports whether later values equal it
 * exactly.
 */
package no.torteno.promus.lsss.scatter;

class ValueLatch
{

    float value;
    private boolean initialized = true;

    /**
     * For example, 5 stores the value and returns true, a second 5 returns true, and 6 returns
     * false.
     */
    boolean matchOrSet(float headingW)
    {
        if (initialized)
        {
            value = headingW;
            initialized = false;
            return true;
        }
        else
        {
            return headingW == value;
        }
    }

}
