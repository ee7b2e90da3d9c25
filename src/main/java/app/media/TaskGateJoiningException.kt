package app.media

/**
 * Thrown by [TaskGate.getToken] when the gate can't give out another token: it has begun joining
 * (a token was already reported done since the last reset).
 */
class TaskGateJoiningException(message: String) : Exception(message)
