package domain

/**
 * The key configs of the user's profiles (ProfileRepository holds one and calls no member yet).
 */
interface KeyConfigInteractor
