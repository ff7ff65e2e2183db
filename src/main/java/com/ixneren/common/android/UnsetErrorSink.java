/*
 * Error reporter that sends nothing anywhere: each call only writes what it would have reported to
 * the debug log, with messages and strings at info level and exceptions at error level.
 */
package com.ixneren.common.android;

final class UnsetErrorSink implements ErrorReporter {
    UnsetErrorSink() {
    }

    @Override
    public void logMessage(String message) {
        DebugLog.logInfo(ErrorReporter2.TAG, "not set. would message: " + message);
    }

    @Override
    public void setString(String category, String detail) {
        DebugLog.logInfo(ErrorReporter2.TAG, String.format("not set. would set %s -> %s", category, detail));
    }

    @Override
    public void logException(Throwable t) {
        DebugLog.logError(ErrorReporter2.TAG, "not set. wants to log: ", t);
    }
}
