/*
 * Class annotation read at runtime by AObject.getTableName.
 */
package com.velnelia.app.nhknewsreader2.objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name() default "";
}
