/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.garbelix.flash.engine.config;

public interface Observer {
}
