package sdk.main.core;

/** The user's details passed with an event; nothing in this SDK fills or reads them yet. */
class UserDetails {
}
