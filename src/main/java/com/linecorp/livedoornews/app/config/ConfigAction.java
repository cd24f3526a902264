/*
 * Fixed set of 19 actions that a settings button carries as its onClick value; ConfigButton and
 * ConfigCurrentLocationButton compare these constants by identity.
 */
package com.linecorp.livedoornews.app.config;

public enum ConfigAction {
    OPEN_NOTIFICATION(),
    OPEN_LOCATION(),
    OPEN_TRANSFER(),
    OPEN_TAB_SORT(),
    OPEN_TERMS_OF_USAGE(),
    OPEN_PRIVACY_POLICY(),
    OPEN_CONTENT_AD_POLICY(),
    OPEN_OSS_LICENSE(),
    OPEN_CONTACT(),
    COPY_FB_INSTANCE_ID(),
    COPY_USER_ID(),
    CLEAR_AD_ID(),
    OPEN_WEATHER_LOCALE(),
    OPEN_APP_WEB_SITE(),
    OPEN_MANAGEMENT_COMPANY(),
    OPEN_LIVEDOOR_TOP(),
    OPEN_LIVEDOOR_HELP(),
    OPEN_ARTICLE_VENDER_LIST(),
    OPEN_SUPPORT_MAIL();

    ConfigAction() {
    }
}
