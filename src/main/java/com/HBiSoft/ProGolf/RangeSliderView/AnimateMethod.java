/*
 * Marks methods as animation methods; kept only in source, so compiled classes never carry it.
 */
package com.HBiSoft.ProGolf.RangeSliderView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface AnimateMethod {
}
