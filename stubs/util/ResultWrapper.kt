// Stand-in for Kotlin's runtime: result checks under the names the Kotlin files use.
package util

object ResultWrapper {
    @JvmStatic
    fun throwOnFailure(result: Any?) = U1.h1_2.b(result)
}
