/*
 * Keeps a single anonymous a_3<DeferredTask> instance, reachable statically from Java.
 */
package tasks

import dc.a_2.a_3

object TaskTypeHolder {
    @JvmStatic
    val typeToken: a_3<DeferredTask> = object : a_3<DeferredTask>() {}
}
