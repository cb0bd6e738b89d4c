// A stand-in for the recipe marketplace library that is not fetched here; see RpcRecipeBundleResolver.
package org.openrewrite.csharp.marketplace;

import org.openrewrite.csharp.rpc.CSharpRewriteRpc;
import org.openrewrite.marketplace.RpcRecipeBundleResolver;

public class NuGetRecipeBundleResolver extends RpcRecipeBundleResolver {
    public NuGetRecipeBundleResolver(CSharpRewriteRpc rpc) {
        super(rpc);
    }
}
