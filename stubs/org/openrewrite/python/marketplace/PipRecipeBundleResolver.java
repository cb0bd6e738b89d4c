// A stand-in for the recipe marketplace library that is not fetched here; see RpcRecipeBundleResolver.
package org.openrewrite.python.marketplace;

import org.openrewrite.python.rpc.PythonRewriteRpc;
import org.openrewrite.marketplace.RpcRecipeBundleResolver;

public class PipRecipeBundleResolver extends RpcRecipeBundleResolver {
    public PipRecipeBundleResolver(PythonRewriteRpc rpc) {
        super(rpc);
    }
}
