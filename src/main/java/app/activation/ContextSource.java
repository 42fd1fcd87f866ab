/*
 * Declares a single accessor that supplies the current ImageRequestBuilder context.
 */
package app.activation;

import context.ImageRequestBuilder;

public interface ContextSource {
    ImageRequestBuilder getContext();
}
