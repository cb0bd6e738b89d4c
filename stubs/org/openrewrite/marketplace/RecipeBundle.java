// A stand-in for the recipe marketplace library that is not fetched here.
package org.openrewrite.marketplace;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * A recipe package that a caller asks to resolve.
 */
@Value
public class RecipeBundle {
    /** The package ecosystem, such as {@code npm} or {@code pip}. */
    String packageEcosystem;

    String packageName;

    @Nullable
    String version;
}
