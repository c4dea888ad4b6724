package sdk.main.core;

/** Passed with an event; nothing fills or reads it. */
class UserDetails {
}
