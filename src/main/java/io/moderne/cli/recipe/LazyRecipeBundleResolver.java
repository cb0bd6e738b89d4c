package io.moderne.cli.recipe;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.openrewrite.marketplace.RecipeBundle;
import org.openrewrite.marketplace.RecipeBundleReader;
import org.openrewrite.marketplace.RecipeBundleResolver;

/**
 * Wraps a {@link RecipeBundleResolver} factory and defers its invocation until
 * the first {@link RecipeBundleResolver#resolve} call. This keeps unused language
 * runtimes (Go, npm, etc.) from spawning any subprocess unless a recipe bundle
 * from that ecosystem is actually requested.
 */
@RequiredArgsConstructor
public class LazyRecipeBundleResolver<R extends RecipeBundleResolver> implements RecipeBundleResolver {

    @Getter
    @Nullable
    private R delegate;

    @Getter
    private final String ecosystem;

    private final Supplier<R> factory;

    @Override
    public RecipeBundleReader resolve(RecipeBundle bundle) {
        if (delegate == null) {
            delegate = factory.get();
        }
        return delegate.resolve(bundle);
    }

    @Override
    public void close() throws Exception {
        if (delegate != null) {
            delegate.close();
        }
    }
}
