// A stand-in for the recipe marketplace library that is not fetched here: what the resolvers of
// the four language RPCs share.
package org.openrewrite.marketplace;

import org.openrewrite.rpc.RewriteRpc;

/**
 * Resolves bundles through a language RPC: each resolve is a line in the RPC's log, and closing stops the RPC.
 */
public abstract class RpcRecipeBundleResolver implements RecipeBundleResolver {
    private final RewriteRpc rpc;

    protected RpcRecipeBundleResolver(RewriteRpc rpc) {
        this.rpc = rpc;
    }

    @Override
    public RecipeBundleReader resolve(RecipeBundle bundle) {
        rpc.log("resolve " + bundle);
        return new RecipeBundleReader(bundle);
    }

    @Override
    public void close() {
        rpc.shutdown();
    }
}
