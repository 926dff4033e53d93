/*
 * Packs one evaluate call so it can be posted, for instance with JsExecutor.execute onto the
 * WebView's thread; SafeRunnable.run logs any exception instead of throwing it.
 */
package com.dralatec.traceback.device;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Evaluates a script through a {@link JsExecutor}.
 */
final class JsEvalRunnable extends SafeRunnable {
    private final JsExecutor executor;
    private final String script;
    private final JsCallback callback;

    JsEvalRunnable(JsExecutor executor, String script, JsCallback callback) {
        this.executor = executor;
        this.script = script;
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        executor.evaluate(script, callback);
    }
}
