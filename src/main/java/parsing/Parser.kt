package parsing

/**
 * The profile config parser (ProfileRepository holds one and calls no member yet).
 */
interface Parser
