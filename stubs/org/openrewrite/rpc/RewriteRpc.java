// A stand-in for the language RPC library that is not fetched here: what the four language RPCs
// share. It launches no language tool; starting appends to the builder's log file one line saying
// what it would start, and shutting down appends another.
package org.openrewrite.rpc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.marketplace.RecipeMarketplace;

/**
 * A language tool's side process. Each RPC class runs at most one, started from the builder last
 * given to its {@code setFactory}.
 */
public abstract class RewriteRpc {
    private static final Map<Class<?>, Builder<?>> FACTORIES = new HashMap<>();
    private static final Map<Class<?>, RewriteRpc> RUNNING = new HashMap<>();

    private final String ecosystem;
    private final Path log;

    protected RewriteRpc(Builder<?> builder) {
        this.ecosystem = builder.ecosystem;
        this.log = builder.log;
        log("start " + builder.startLine());
    }

    protected static synchronized void setFactory(Class<? extends RewriteRpc> type, Builder<?> builder) {
        FACTORIES.put(type, builder);
        RUNNING.remove(type);
    }

    protected static synchronized <R extends RewriteRpc> R getOrStart(Class<R> type) {
        return type.cast(RUNNING.computeIfAbsent(type, t -> {
            Builder<?> factory = FACTORIES.get(t);
            if (factory == null) {
                throw new IllegalStateException("No factory is set for " + t.getSimpleName());
            }
            return factory.build();
        }));
    }

    /** Stops the side process; the next {@code getOrStart()} starts a new one. */
    public void shutdown() {
        log("stop " + ecosystem);
        synchronized (RewriteRpc.class) {
            RUNNING.remove(getClass(), this);
        }
    }

    public void log(String line) {
        try {
            Files.writeString(log, line + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public abstract static class Builder<B extends Builder<B>> {
        private final String ecosystem;
        private Supplier<@Nullable Path> executable = () -> null;
        private Path log;
        @Nullable
        private Path recipeInstallDir;
        private Map<String, String> environment = Map.of();

        protected Builder(String ecosystem) {
            this.ecosystem = ecosystem;
        }

        public B log(Path log) {
            this.log = log;
            return self();
        }

        /** The stand-in reads no recipes, so it has no use for the marketplace. */
        public B marketplace(RecipeMarketplace marketplace) {
            return self();
        }

        public B recipeInstallDir(Path recipeInstallDir) {
            this.recipeInstallDir = recipeInstallDir;
            return self();
        }

        public B environment(Map<String, String> environment) {
            this.environment = environment;
            return self();
        }

        /** The stand-in waits on no side process, so it has no use for the timeout. */
        public B timeout(Duration timeout) {
            return self();
        }

        protected B executable(Supplier<@Nullable Path> executable) {
            this.executable = executable;
            return self();
        }

        protected abstract RewriteRpc build();

        /**
         * What would be started. Only the names of the environment variables: their values carry credentials.
         */
        protected String startLine() {
            Path path = executable.get();
            return ecosystem +
                   " executable=" + (path == null ? "none" : path) +
                   " recipeInstallDir=" + (recipeInstallDir == null ? "default" : recipeInstallDir) +
                   " environment=" + new TreeSet<>(environment.keySet());
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
