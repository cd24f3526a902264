/*
 * Empty marker type shared by settings rows such as ConfigButton and ConfigCheck.
 */
package com.linecorp.livedoornews.app.config;

public interface ConfigItem {
}
