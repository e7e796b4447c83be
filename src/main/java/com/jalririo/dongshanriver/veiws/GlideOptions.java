package com.jalririo.dongshanriver.veiws;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options class Glide's annotation processor would generate for Glide319Module. Glide319Module
 * adds no extensions, so it adds nothing to RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
