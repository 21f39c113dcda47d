/*
 * Memoizing provider in Dagger's double-check style. The first get calls the wrapped provider once
 * under a lock, caches the result in a volatile field and drops the delegate. Later calls return
 * the cache without locking. asLazy returns a provider unchanged if it is already Lazy.
 * ensureProvider returns one unchanged if it is already a DoubleCheckProvider.
 */
package app.inject;

import dagger.Lazy;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider, Lazy {
    /**
     * Sentinel distinct from null, so a null result is still cached and never recomputed.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    public volatile Provider delegate;

    public DoubleCheckProvider(Provider delegate) {
        this.delegate = delegate;
    }

    public static Lazy asLazy(Provider provider) {
        return provider instanceof Lazy ? (Lazy)provider : new DoubleCheckProvider(Preconditions.checkNotNull(provider));
    }

    public static Provider ensureProvider(Provider provider) {
        Preconditions.checkNotNull(provider);
        return provider instanceof DoubleCheckProvider ? provider : new DoubleCheckProvider(provider);
    }

    private static Object resolveInstance(Object currentInstance, Object value) {
        if (currentInstance != UNINITIALIZED) {
            // Reached when delegate.get re-entered get on this same provider in the same thread
            // and stored a value; a different outer result is rejected.
            if (currentInstance != value) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + value + ". This is likely due to a circular dependency.");
            }
        } else {
            currentInstance = value;
        }

        return currentInstance;
    }

    @Override
    public Object get() {
        Object value;
        if ((value = this.instance) == UNINITIALIZED) {
            synchronized (this) {
                if ((value = this.instance) == UNINITIALIZED) {
                    value = this.delegate.get();
                    this.instance = resolveInstance(this.instance, value);
                    // Releasing the delegate lets its graph be collected; it is never read again
                    // once instance is set.
                    this.delegate = null;
                }
            }
        }
        return value;
    }
}
