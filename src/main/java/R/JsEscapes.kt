package R

/** Escapes backslashes, backticks and `${` for use inside a JavaScript template literal. */
fun String.escapeJs(): String =
    replace("\\", "\\\\")
        .replace("`", "\\`")
        .replace("\${", "\\\${")
