// A stand-in for the recipe marketplace library that is not fetched here.
package org.openrewrite.marketplace;

import lombok.Value;

/**
 * Reads the recipes of a resolved bundle. The stand-in gives back the bundle it reads.
 */
@Value
public class RecipeBundleReader {
    RecipeBundle bundle;
}
