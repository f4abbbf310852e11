// Mapbox maps (com.mapbox.maps.renderer), not served by any registry: a plain stand-in for the
// type that the first commit's own RendererSetupErrorListener names.
package com.mapbox.maps.renderer;

public final class RendererError {
}
