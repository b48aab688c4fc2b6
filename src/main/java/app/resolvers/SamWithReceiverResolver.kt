/*
 * Keeps a synchronized map cache from ClassInfo to nullable TypeInfo, made by the given
 * CacheFactory, next to the resolvers.
 */
package app.resolvers

import app.descriptors.ClassInfo
import app.types.TypeInfo
import app.util.sync.Cache
import app.util.sync.CacheFactory

class SamWithReceiverResolver(
        storageManager: CacheFactory,
        private val samWithReceiverResolvers: Iterable<Any>
) : SamResolver {

    private val cache: Cache<ClassInfo, TypeInfo?> =
            storageManager.createSynchronizedMap()

}
