package app.adjust2

/**
 * One payment option the bridge holds (ActivityAdjustBridge keeps none).
 */
interface PaymentInfo
