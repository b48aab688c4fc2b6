/*
 * Rx helpers that choose threads: each ioToMain variant subscribes on the io scheduler and
 * delivers its results on Android's main thread.
 */
package app.support

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Single

// Subscribe on the io scheduler, observe on the main thread
fun Completable.ioToMainCompletable(): Completable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.ioToMainObservable(): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.ioToMainSingle(): Single<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
/**
 * Changes only where results are delivered; the upstream still runs wherever it is subscribed.
 */
fun <T> io.reactivex.Observable<T>.observeOnMain(): io.reactivex.Observable<T> =
        observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

/**
 * The extension ioToMainSingle already compiles to a static method with this same JVM signature,
 * so this function needs a distinct JVM name.
 */
@JvmName("ioToMainSingleOf")
fun <T> ioToMainSingle(single: io.reactivex.Single<T>): io.reactivex.Single<T> = single.ioToMainSingle()
