// Stand-in for Play services' GoogleSignInOptions, written for this project.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.LinkedHashSet;
import java.util.Set;

/** The scopes a sign-in asks for. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder(new LinkedHashSet<>()).requestScopes(new Scope("openid"), new Scope("profile")).build();

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    String[] scopeUris() {
        return scopes.toArray(new String[0]);
    }

    public static final class Builder {
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            this(new LinkedHashSet<>(options.scopes));
        }

        /**
         * Private in this stub, while Play services also offers a public no-argument Builder; here
         * a Builder starts from existing options.
         */
        private Builder(Set<String> scopes) {
            this.scopes = scopes;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope s : scopes) this.scopes.add(s.getScopeUri());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
