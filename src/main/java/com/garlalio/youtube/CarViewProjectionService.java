package com.garlalio.youtube;

import com.garlalio.internal.SearchCarAppService;

/**
 * Car app service of the fullscreen entry screen (ServiceFeature.FULLSCREEN): the player drawn on
 * the car surface, with search intents, as SearchCarAppService runs it. A component of its own so
 * that the fullscreen entry can be enabled and disabled apart from the browser's car service.
 */
public final class CarViewProjectionService extends SearchCarAppService {
}
