package app.support

// Subscribe on the io scheduler, observe on the main thread
fun y9.a_2.ioToMainCompletable(): y9.a_2 =
        x(wa.a_2.c())
                .o(aa.a_2.a())

/**
 * Same io-to-main scheduler pairing as above.
 */
fun <T> y9.m_2<T>.ioToMainObservable(): y9.m_2<T> =
        C0(wa.a_2.c())
                .k0(aa.a_2.a())

/**
 * Same pairing again.
 */
fun <T> y9.t_2<T>.ioToMainSingle(): y9.t_2<T> =
        I(wa.a_2.c())
                .C(aa.a_2.a())

fun <T> io.reactivex.Observable<T>.observeOnMain(): io.reactivex.Observable<T> =
        observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

@JvmName("ioToMainSingleOf")
fun <T> ioToMainSingle(single: io.reactivex.Single<T>): io.reactivex.Single<T> = single.ioToMainSingle()
