// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks), in-process, for running under Robolectric.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
