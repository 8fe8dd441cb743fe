/*
 * Pairs an int type with a double timeout and keeps a reference to a TipcConnClientImpl.
 */
package com.evtera;

class TipcConnClientImpl$1
{
    int type;
    double timeout;

    private final TipcConnClientImpl outer;

    TipcConnClientImpl$1(TipcConnClientImpl outer, int type, double timeout)
    {
        super();
        this.outer = outer;
        this.type = type;
        this.timeout = timeout;
    }
}
