package com.garbelix.flash.engine;

/**
 * Component--Interface of component, all components should implement it.
 *
 */
public interface Component {
}
