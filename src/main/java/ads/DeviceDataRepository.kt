package ads

/** Device facts for bidding. */
interface DeviceDataRepository {
    suspend fun collectDeviceInfo(): DeviceData

    /** Screen width and height in dp. */
    fun getScreenSizeDp(): Pair<Int, Int>
}
