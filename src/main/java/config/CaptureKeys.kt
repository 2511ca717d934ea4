/*
 * Holds one Option key with Boolean values and a null token.
 */
package config

object CaptureKeys {
    @JvmField
    val OPTION_RESOLVED_DYNAMIC_RANGE = Option("camera2.captureRequest.resolvedDynamicRange", Boolean::class.javaObjectType, null)
}
