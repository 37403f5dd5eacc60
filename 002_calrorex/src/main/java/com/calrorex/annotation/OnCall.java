/*
 * Runtime retention is needed because CallAnnotationsLoader reads the annotation by reflection;
 * the path becomes the key of its map and must be unique across all loaded classes.
 */
package com.calrorex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public service method {@code (Request, Responder)} as the handler of one call path.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCall {

    String path();
}
