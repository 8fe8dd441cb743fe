/*
 * Encryption hook: takes message body, key data and user data, returns bytes.
 */
package com.evtera;

public interface TipcMsgEncryptFuncInterface
{
    byte[] encrypt_func(byte[] msgBody, byte[] keyData, Object userData);
}
