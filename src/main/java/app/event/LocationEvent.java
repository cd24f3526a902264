/*
 * Reports one of three location-related kinds together with optional location data. The kind is
 * required, but the location may be null, so callers of getLocation must check it.
 */
package app.event;

import com.linecorp.livedoornews.data.LocationData;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocationEvent {
    @Nullable
    private LocationData location;
    @NotNull
    private Kind type;

    public enum Kind {
        CHANGE_LOCATION,
        SELECT_AREA,
        FAILED_SET_AREA
    }

    public LocationEvent(@NotNull Kind type, @Nullable LocationData locationData) {
        Intrinsics.checkNotNullParameter(type, "type");
        // Only type is null-checked; locationData is stored as given.
        this.type = type;
        this.location = locationData;
    }

    @Nullable
    public final LocationData getLocation() {
        return this.location;
    }

    @NotNull
    public final Kind getType() {
        return this.type;
    }
}
