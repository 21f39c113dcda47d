/*
 * Defines three credential operation Feature constants, each built with 1L.
 */
package app.credentials.internal;

import com.google.android.gms.common.Feature;

public abstract class CredentialOperations {

    public static final Feature getCredential;
    public static final Feature credentialRegistry;
    public static final Feature clearRegistry;
    public static final Feature[] values;

    static {
        getCredential = new Feature("GET_CREDENTIAL", 1L);
        credentialRegistry = new Feature("CREDENTIAL_REGISTRY", 1L);
        clearRegistry = new Feature("CLEAR_REGISTRY", 1L);
        // values lists them in declaration order.
        values = new Feature[]{getCredential, credentialRegistry, clearRegistry};
    }

}
