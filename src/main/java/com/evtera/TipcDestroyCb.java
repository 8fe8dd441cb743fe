/*
 * Callback interface whose destroy method receives just a caller-supplied argument.
 */
package com.evtera;

public interface TipcDestroyCb
{
    void destroy(Object arg);
}
