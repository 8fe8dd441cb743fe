/*
 * Callback interface whose create method receives just a caller-supplied argument.
 */
package com.evtera;

public interface TipcCreateCb
{
    void create(Object arg);
}
