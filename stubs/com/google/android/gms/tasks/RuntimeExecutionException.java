// Stand-in for Google Play services' RuntimeExecutionException (com.google.android.gms.tasks): thrown
// by Task.getResult() of a failed task, wrapping the failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    RuntimeExecutionException(Exception cause) {
        super(cause);
    }
}
