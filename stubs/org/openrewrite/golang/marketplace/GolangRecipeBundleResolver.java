// A stand-in for the recipe marketplace library that is not fetched here; see RpcRecipeBundleResolver.
package org.openrewrite.golang.marketplace;

import org.openrewrite.golang.rpc.GoRewriteRpc;
import org.openrewrite.marketplace.RpcRecipeBundleResolver;

public class GolangRecipeBundleResolver extends RpcRecipeBundleResolver {
    public GolangRecipeBundleResolver(GoRewriteRpc rpc) {
        super(rpc);
    }
}
