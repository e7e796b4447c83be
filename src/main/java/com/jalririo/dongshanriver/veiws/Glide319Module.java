/*
 * Empty Glide module that lets Glide's annotation processor generate the app's Glide API with
 * default settings.
 */
package com.jalririo.dongshanriver.veiws;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule//该注解表示，包含了所有的glide mode组件，在每一次构建的时候，都会有一个自动生成
public class Glide319Module extends AppGlideModule {
    //此处应该是空的
    //该类不需要任何实施
    //不过如果需要的话，也可以重修实施或展开，或者注册 LibraryGlideModules

}
