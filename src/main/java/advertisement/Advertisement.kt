package advertisement

/**
 * The kind of ad a request is for (AdvertisementFacade passes it through unread).
 */
interface Advertisement
