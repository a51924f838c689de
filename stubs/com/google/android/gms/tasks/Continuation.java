// Stand-in for Google Play services' Continuation (com.google.android.gms.tasks): work run on a
// completed task, whose value becomes the result of the next task.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
