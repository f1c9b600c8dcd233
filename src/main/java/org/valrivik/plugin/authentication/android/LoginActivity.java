/*
 * Picks the login screen from the "auth_type" string configured for this plugin and the mapped
 * variant. WEB, EXTERNAL, NATIVE and URL select WebLoginFragment, ExternalLoginFragment,
 * LoginFragment and SurveyLoginFragment, in that order. getVariant resolves the inherited variant
 * through GlobalContext.AUTH_VARIANT_MAPPER before the lookup.
 */
package org.valrivik.plugin.authentication.android;

import java.util.Objects;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;
import org.valrivik.platform.android.utils.ValriVikUtils;

public class LoginActivity extends ValriVikUriActivity {

    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        String pluginId = ValriVikUtils.pluginIdFromClass(getClass());
        String loginType = getString(pluginId, getVariant(), "auth_type");
        // A missing value throws NullPointerException. A value that is not an exact constant name,
        // such as "web", throws IllegalArgumentException from valueOf.
        switch (LoginType.valueOf(Objects.requireNonNull(loginType))) {
            case WEB:
                return WebLoginFragment.class;
            case EXTERNAL:
                return ExternalLoginFragment.class;
            case NATIVE:
                return LoginFragment.class;
            case URL:
                return SurveyLoginFragment.class;
        }
        // Reached only if LoginType has a constant with no case in the switch.
        throw new IncompatibleClassChangeError();
    }

    @Override
    public String getVariant() {
        return GlobalContext.AUTH_VARIANT_MAPPER.resolve(super.getVariant());
    }


    @Override
    protected boolean headless() {
        return false;
    }

    private enum LoginType {
        NATIVE, WEB, EXTERNAL, URL
    }
}
