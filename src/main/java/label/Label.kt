package label

/**
 * A thing shown under a text label; app.labels computes each label once and caches it.
 */
interface Label
