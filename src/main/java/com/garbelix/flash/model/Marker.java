/*
 * Empty final class with no fields or methods.
 */
package com.garbelix.flash.model;

public final class Marker {
}
