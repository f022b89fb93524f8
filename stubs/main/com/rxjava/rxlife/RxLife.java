// Stand-in for rxlife-rxjava3's RxLife: toMain observes on the main thread and disposes when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class RxLife {

    private RxLife() {
    }

    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream.observeOn(AndroidSchedulers.mainThread()), owner.getLifecycle());
    }
}
