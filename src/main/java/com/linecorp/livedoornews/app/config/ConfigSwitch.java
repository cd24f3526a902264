/*
 * Readable and writable boolean state, which ConfigCheck holds as its onChange.
 */
package com.linecorp.livedoornews.app.config;

public interface ConfigSwitch {
    boolean getState();

    void setState(boolean state);
}
