// Stand-in for Kotlin's runtime: a two-argument function under the names the Kotlin files use.
package functions

interface Function2<in P1, in P2, out R> : W3.p_2 {
    fun invoke(p1: P1, p2: P2): R

    @Suppress("UNCHECKED_CAST")
    override fun f(obj: Any?, obj2: Any?): Any? = invoke(obj as P1, obj2 as P2)
}
