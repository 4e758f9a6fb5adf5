/*
 * Runtime annotation on a type or a field that carries one resource id, kept so reflection can
 * read it; both elements default to 0.
 */
package com.veltavo.lol.doubi.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD,ElementType.TYPE}) 
public @interface ViewMapping {
    int id() default 0; // 要映射的View或布局的id
    int value() default 0; // 同 id，供 @ViewMapping(R.x) 写法
}
