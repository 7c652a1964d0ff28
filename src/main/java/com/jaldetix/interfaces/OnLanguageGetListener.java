/*
 * Callback that delivers a language string and a game id together, as one answer.
 */
package com.jaldetix.interfaces;

/**
 * Answer of NewFlowActivity's language lookup: the user's language ("" if none) and the game id
 * from the launch intent ("" if none).
 */
public interface OnLanguageGetListener {
    void onLanguageGet(String language, String gameId);
}
