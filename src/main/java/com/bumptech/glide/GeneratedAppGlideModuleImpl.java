package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalririo.dongshanriver.veiws.Glide319Module;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for Glide319Module. Glide finds this class by
 * name when it starts, and its factory makes every request manager a GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final Glide319Module appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new Glide319Module();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
