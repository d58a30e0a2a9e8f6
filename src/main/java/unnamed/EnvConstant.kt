package unnamed

/** Build-time settings: the API base URL (system property "redf.base.url", default the local stand-in) and logging. */
object EnvConstant {
    /**
     * A getter rather than a stored value, so a property set after class load, as the tests do,
     * still applies.
     */
    val BASE_URL: String get() = System.getProperty("redf.base.url", "https://localhost:8443/")
    const val IS_LOG_REQUIRED = true
}
