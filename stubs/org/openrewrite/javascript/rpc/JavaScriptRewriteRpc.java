// A stand-in for the language RPC library that is not fetched here; see RewriteRpc.
package org.openrewrite.javascript.rpc;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.rpc.RewriteRpc;

public class JavaScriptRewriteRpc extends RewriteRpc {
    private JavaScriptRewriteRpc(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void setFactory(Builder builder) {
        setFactory(JavaScriptRewriteRpc.class, builder);
    }

    public static JavaScriptRewriteRpc getOrStart() {
        return getOrStart(JavaScriptRewriteRpc.class);
    }

    public static class Builder extends RewriteRpc.Builder<Builder> {
        private Builder() {
            super("npm");
        }

        public Builder npxPath(Supplier<@Nullable Path> npxPath) {
            return executable(npxPath);
        }

        @Override
        protected JavaScriptRewriteRpc build() {
            return new JavaScriptRewriteRpc(this);
        }
    }
}
