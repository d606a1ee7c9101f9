package com.wellania.mybus;

/**
 * Single no-argument callback; implementers read any new data themselves.
 */
public interface UpdateStopFinished {
    /**
     * whatever method you need to notify that finish.
     */
    void update();
}
