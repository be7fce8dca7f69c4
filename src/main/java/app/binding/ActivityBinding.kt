package app.binding

/** The activity the app review runs over, handed to the review as its host (app.ui.ActivityHolder). */
interface ActivityBinding
