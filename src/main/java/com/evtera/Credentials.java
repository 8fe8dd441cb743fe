/*
 * Pairs an integer api code with an opaque data block; subclasses may set both fields directly.
 */
package com.evtera;

public class Credentials {

    protected int api;
    protected byte[] data;

    protected Credentials() {
    }

    public Credentials(int api, byte[] data) {
        this.api = api;
        
        if(null != data) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    public int getApi() {
        return api;
    }

    /**
     * Returns the held array itself, not a copy, so changes made by callers show up here.
     */
    public byte[] getData() {
        return data;
    }

}
