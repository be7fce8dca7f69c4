package app.welvalin

/** The session timer's size: full, or small digits without unit labels for compact windows. */
enum class TimerSize { Default, Small }
