package com.evtera;

/**
 * Hook called by TipcOption.setValue before a new value is stored; returning false makes setValue
 * throw.
 */
public interface TipcOptionVerifyCb
{
  /**
    * Verify a value before setting an option.
    *
    * @exception will prevent value from being set
    */
   boolean verify(String val) throws TipcException;
} // interface TipcOptionVerifyCb
