/*
 * Decryption hook: takes message body, key data and user data, returns bytes.
 */
package com.evtera;

public interface TipcMsgDecryptFuncInterface
{
    byte[] decrypt_func(byte[] msgBody, byte[] keyData, Object userData);
}
