// A stand-in for the recipe marketplace library that is not fetched here; see RpcRecipeBundleResolver.
package org.openrewrite.javascript.marketplace;

import org.openrewrite.javascript.rpc.JavaScriptRewriteRpc;
import org.openrewrite.marketplace.RpcRecipeBundleResolver;

public class NpmRecipeBundleResolver extends RpcRecipeBundleResolver {
    public NpmRecipeBundleResolver(JavaScriptRewriteRpc rpc) {
        super(rpc);
    }
}
