package placement

/**
 * Where in the app an ad is requested (AdvertisementFacade passes it through unread).
 */
interface AdPlacement
