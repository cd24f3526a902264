/*
 * Lists the six kinds of action a WeatherConfigListener receives.
 */
package com.linecorp.livedoornews.app.config.weather;

public enum WeatherConfigAction {
	USE_CURRENT_LOCATION,
	SEARCH_LOCATION,
	DELETE_SAVED_LOCATION,
	OPEN_AREA,
	OPEN_PREFECTURE,
	SELECT_POINT
}
