/*
 * Marker interface extending Provider that adds no members.
 */
package app.inject;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {
}
