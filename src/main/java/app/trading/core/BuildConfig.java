package app.trading.core;

/**
 * Final, with no members and only the implicit public constructor.
 */
public final class BuildConfig {}
