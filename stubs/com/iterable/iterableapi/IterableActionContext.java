package com.iterable.iterableapi;

/**
 * Stand-in for the Iterable SDK (see IterableApi): where a link came from; the app reads nothing
 * of it.
 */
public class IterableActionContext {
}
