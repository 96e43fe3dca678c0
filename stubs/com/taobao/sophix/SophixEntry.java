/* Stand-in for the Sophix hot-patch service: names the real application class behind the stub. */
package com.taobao.sophix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SophixEntry {
    Class<? extends android.app.Application> value();
}
