/*
 * Lets implementers supply one read-only Resolver through a property.
 */
package app.sources

interface ResolverProvider {

    val resolver: Resolver

}
