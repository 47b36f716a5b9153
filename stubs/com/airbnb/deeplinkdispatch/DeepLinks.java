// Stand-in for DeepLinkDispatch's @DeepLinks annotation: lists the deep link URIs a type handles.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeepLinks {
    String[] value();
}
