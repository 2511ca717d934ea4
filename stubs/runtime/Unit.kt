// Stand-in for Kotlin's runtime: the unit value under the name the Kotlin files use.
package runtime

val Unit: K3.h_2 get() = K3.h_2.a
