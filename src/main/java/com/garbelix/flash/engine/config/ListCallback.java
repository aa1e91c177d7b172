/*
 * Declares one callback that receives a list whose element type is unspecified.
 */
package com.garbelix.flash.engine.config;

import java.util.List;

public interface ListCallback {
    void onList(List<?> data);
}
