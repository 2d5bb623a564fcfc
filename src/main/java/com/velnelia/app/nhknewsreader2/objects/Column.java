/*
 * Field annotation kept at runtime so AObject can build columns. An empty name means the field
 * name is used.
 */
package com.velnelia.app.nhknewsreader2.objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String name() default "";
    Class<?> type() default String.class;
    boolean isLong() default false;
    boolean isPrimaryKey() default false;
    boolean isUnique() default false;
    boolean isNullable() default false;
    boolean isForListView() default false;

}
