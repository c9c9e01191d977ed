// Stand-in for com.google.android.gms.games.AnnotatedData (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
