// A stand-in for the language RPC library that is not fetched here; see RewriteRpc.
package org.openrewrite.csharp.rpc;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.rpc.RewriteRpc;

public class CSharpRewriteRpc extends RewriteRpc {
    private CSharpRewriteRpc(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void setFactory(Builder builder) {
        setFactory(CSharpRewriteRpc.class, builder);
    }

    public static CSharpRewriteRpc getOrStart() {
        return getOrStart(CSharpRewriteRpc.class);
    }

    public static class Builder extends RewriteRpc.Builder<Builder> {
        private Builder() {
            super("nuget");
        }

        public Builder dotnetPath(Supplier<@Nullable Path> dotnetPath) {
            return executable(dotnetPath);
        }

        @Override
        protected CSharpRewriteRpc build() {
            return new CSharpRewriteRpc(this);
        }
    }
}
