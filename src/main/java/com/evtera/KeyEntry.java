package com.evtera;

/**
* This class is used by the Java API to store the encryption key, encrypt function,
* and decrypt function of an MT
*/

class KeyEntry
{
    /**
     * Holds the key with addOffset applied, never the raw bytes.
     */
    byte[] key;
    TipcMtImpl.EncryptFunc encryptFunc;
    TipcMtImpl.DecryptFunc decryptFunc;
}
