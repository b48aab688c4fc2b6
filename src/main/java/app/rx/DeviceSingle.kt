package app.rx

/** The name under which the callers (projects, tasks, melody chooser) meet RxJava's Single. */
typealias DeviceSingle<T> = io.reactivex.Single<T>
