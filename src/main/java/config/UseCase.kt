/*
 * The use cases UseCaseMapper switches on; only PREVIEW and VIDEO_CAPTURE keep their value there.
 */
package config

enum class UseCase {
    PREVIEW,
    METERING_REPEATING,
    IMAGE_ANALYSIS,
    IMAGE_CAPTURE,
    VIDEO_CAPTURE,
    STREAM_SHARING,
}
