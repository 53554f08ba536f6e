/*
 * Wraps RxJava sources so their work is subscribed on the io scheduler and their results are
 * observed on the Android main thread. getInstance returns one eagerly created instance shared by
 * the whole process. Callers keep the returned Disposable and pass it to dispose to stop a stream.
 */
package com.valdelix.macrochip.sj.gps.pro.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxThread {

    private static RxThread instance = new RxThread();

    /**
     * The supplied subscribe body runs on an io thread, so it may block. Its emissions reach
     * observers on the main thread.
     */
    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> subscribeOn){
        return Observable.create(subscribeOn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits 0, 1, 2, … every period milliseconds after initialDelay, and never ends until
     * disposed.
     */
    public Observable<Long> getObservable(long initialDelay, long period){
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits count consecutive values beginning at start and then completes. For example, start 1
     * with count 3 gives 1, 2, 3.
     */
    public Observable<Long> getObservable(long start, long count, long initialDelay, long period){
        return Observable.intervalRange(start, count, initialDelay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Does nothing for null or for a handle that is already disposed, so repeated calls are
     * harmless.
     */
    public void dispose(Disposable d){
        if(d != null && !d.isDisposed()){
            d.dispose();
        }
    }

    public static RxThread getInstance(){
        return instance;
    }

}
