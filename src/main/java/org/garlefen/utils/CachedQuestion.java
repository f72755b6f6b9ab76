/*
 * Holds one question's asker name, text and long timestamp as fixed values, set once at
 * construction and only read afterwards.
 */
package org.garlefen.utils;

public class CachedQuestion {
    private final String playerName;
    private final String questionText;
    private final long timestamp;

    public CachedQuestion(String playerName, String questionText, long timestamp) {
        this.playerName = playerName;
        this.questionText = questionText;
        this.timestamp = timestamp;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getQuestionText() {
        return questionText;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
