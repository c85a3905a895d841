/*
 * No-op success, failure and finish callbacks for subclasses to override selectively.
 */
package com.selrefen.baw.rank;

public class RankHTTPClientHandler {
    public void onSuccess(Object obj) {
        return;
    }

    public void onFailure(Throwable ex) {
        return;
    }

    public void onFinish() {
        return;
    }
}
