// A stand-in for the language RPC library that is not fetched here; see RewriteRpc.
package org.openrewrite.python.rpc;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.rpc.RewriteRpc;

public class PythonRewriteRpc extends RewriteRpc {
    private PythonRewriteRpc(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void setFactory(Builder builder) {
        setFactory(PythonRewriteRpc.class, builder);
    }

    public static PythonRewriteRpc getOrStart() {
        return getOrStart(PythonRewriteRpc.class);
    }

    public static class Builder extends RewriteRpc.Builder<Builder> {
        @Nullable
        private Path pipPackagesPath;

        private Builder() {
            super("pip");
        }

        public Builder pythonPath(Supplier<@Nullable Path> pythonPath) {
            return executable(pythonPath);
        }

        public Builder pipPackagesPath(Path pipPackagesPath) {
            this.pipPackagesPath = pipPackagesPath;
            return this;
        }

        @Override
        protected String startLine() {
            return super.startLine() + " pipPackagesPath=" + pipPackagesPath;
        }

        @Override
        protected PythonRewriteRpc build() {
            return new PythonRewriteRpc(this);
        }
    }
}
