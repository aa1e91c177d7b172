/*
 * Receives the outcomes of a game list load: an icon ready for a game id, an error code, or the
 * list itself.
 */
package com.garbelix.flash.engine.config;

import java.util.List;

/**
 * onList takes List<?>, so implementers must check element types themselves.
 */
public interface GameListListener {
    void onIconLoaded(int gameId);

    void onError(byte errorCode);

    void onList(List<?> listObject);
}
