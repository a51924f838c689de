// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks): told when a
// task completes, whether it succeeded or failed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
