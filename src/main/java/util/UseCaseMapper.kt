/*
 * Maps a use case and value to a stream use case: map(PREVIEW, 3) gives 3, while
 * map(IMAGE_CAPTURE, 3) gives 0.
 */
package util

import config.UseCase

object UseCaseMapper {
    /**
     * The stream use case that [value] gives on [useCase]'s stream: the value itself for PREVIEW and
     * VIDEO_CAPTURE, which stream sharing carries, and 0, the default stream use case, for any other.
     */
    @JvmStatic
    fun map(useCase: UseCase, value: Int): Int = when (useCase) {
        UseCase.PREVIEW, UseCase.VIDEO_CAPTURE -> value
        else -> 0
    }
}
