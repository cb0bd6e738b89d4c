// A stand-in for the language RPC library that is not fetched here; see RewriteRpc.
package org.openrewrite.golang.rpc;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.rpc.RewriteRpc;

public class GoRewriteRpc extends RewriteRpc {
    private GoRewriteRpc(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void setFactory(Builder builder) {
        setFactory(GoRewriteRpc.class, builder);
    }

    public static GoRewriteRpc getOrStart() {
        return getOrStart(GoRewriteRpc.class);
    }

    public static class Builder extends RewriteRpc.Builder<Builder> {
        private Builder() {
            super("go");
        }

        public Builder goBinaryPath(Supplier<@Nullable Path> goBinaryPath) {
            return executable(goBinaryPath);
        }

        @Override
        protected GoRewriteRpc build() {
            return new GoRewriteRpc(this);
        }
    }
}
