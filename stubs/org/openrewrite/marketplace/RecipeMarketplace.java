// A stand-in for the recipe marketplace library that is not fetched here.
package org.openrewrite.marketplace;

/**
 * The marketplace of recipes that the language RPCs are handed. The stand-in RPCs read nothing from it.
 */
public class RecipeMarketplace {
}
