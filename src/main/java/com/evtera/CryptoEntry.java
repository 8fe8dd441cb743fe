/*
 * Bundles a byte array with encrypt and decrypt callbacks and their arguments.
 */
package com.evtera;

class CryptoEntry {
    byte[] bytes;
    TipcMsgEncryptFuncInterface encryptFunc;
    Object encryptArg;
    TipcMsgDecryptFuncInterface decryptFunc;
    Object decryptArg;
}
