/*
 * Defines the callback that receives a WeatherConfigAction with an optional payload.
 */
package com.linecorp.livedoornews.app.config.weather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WeatherConfigListener {
	void dispatchAction(@NotNull WeatherConfigAction action, @Nullable Object payload);

	final class DefaultArgs {
		// Falls back to a null payload when bit 2 of the mask is set.
		public static void dispatchAction(WeatherConfigListener listener, WeatherConfigAction action, Object payload, int mask, Object marker) {
			// Only a null marker reaches the dispatch.
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoked");
			} else {
				// For example, mask 2 or 3 sends null, while mask 0 or 1 forwards the given
				// payload.
				if ((mask & 2) != 0) {
					payload = null;
				}

				listener.dispatchAction(action, payload);
			}
		}
	}
}
