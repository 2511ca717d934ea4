/*
 * Holds one Option key with Integer values and a null token.
 */
package config

object StreamKeys {
    @JvmField
    val ORIGINAL_STREAM_USE_CASE = Option("camera2.streamSpec.originalStreamUseCase", Int::class.javaObjectType, null)
}
