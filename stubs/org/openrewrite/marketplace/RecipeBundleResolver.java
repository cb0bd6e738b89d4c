// A stand-in for the recipe marketplace library that is not fetched here.
package org.openrewrite.marketplace;

/**
 * Resolves the recipe bundles of one package ecosystem.
 */
public interface RecipeBundleResolver extends AutoCloseable {
    RecipeBundleReader resolve(RecipeBundle bundle);
}
