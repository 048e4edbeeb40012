/*
 * Holds only the URL handler among the SDK's settings.
 */
package com.iterable.iterableapi;

/**
 * Stand-in for the Iterable SDK's configuration (see IterableApi): just the URL handler.
 */
public class IterableConfig {
    final IterableUrlHandler urlHandler;

    private IterableConfig(Builder builder) {
        urlHandler = builder.urlHandler;
    }

    public static class Builder {
        private IterableUrlHandler urlHandler;

        public Builder setUrlHandler(IterableUrlHandler urlHandler) {
            this.urlHandler = urlHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
