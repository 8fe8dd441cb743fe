/*
 * Unchecked exception; EncodingTest expects it when Base64.decode meets a bad character.
 */
package com.evtera;

public class TipcAssertionException extends RuntimeException
{
    public TipcAssertionException ()
    {
        super();
    }

    public TipcAssertionException (String s)
    {
        super(s);
    }
}
