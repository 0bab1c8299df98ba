/*
 * Exposes one shared string constant, set from StringDecoder.decode when the class is first
 * initialized.
 */
package com.mironor.yuedu.codec;

public class ConfigKeys {
    public static final String key =  StringDecoder.decode("");
}
