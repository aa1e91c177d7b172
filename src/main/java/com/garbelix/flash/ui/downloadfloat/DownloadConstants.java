/*
 * A public final class with no members.
 */
package com.garbelix.flash.ui.downloadfloat;

public final class DownloadConstants {
}
