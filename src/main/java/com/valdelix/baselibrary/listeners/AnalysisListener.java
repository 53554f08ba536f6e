package com.valdelix.baselibrary.listeners;

/**
 * Receives the decoded drone messages: a message code and its payload (may be null).
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}
