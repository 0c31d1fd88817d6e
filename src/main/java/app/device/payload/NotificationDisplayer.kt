package app.device.payload

/**
 * The engine's slot for showing push notifications; this app shows none itself.
 */
class NotificationDisplayer
