/*
 * Holds static tables and checks that decide which camera use cases may go with a camera2 stream
 * use case, and how the stream use case option is written into a set of options. Two read-only
 * maps, keyed by the stream use case constants widened to Long, are filled only on API 33
 * (TIRAMISU) and later; on older devices they are replaced by MapBuilder.Empty.
 * isStreamUseCaseSupported reads those maps, applyStreamUseCase builds an Action that rewrites
 * STREAM_USE_CASE_KEY, and needsStreamSharingCrop inspects resolved stream spec options. The
 * members live in the companion object and are exposed to Java as static fields and methods.
 */
package camera2

import actions.Action
import config.CaptureKeys
import config.MutableOptions
import config.Option
import config.OptionsBuilder
import config.StreamKeys
import config.UseCase
import builders.MapBuilder
import util.UseCaseMapper
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW_VIDEO_STILL
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_STILL_CAPTURE
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_CALL
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD
import android.os.Build
import java.util.Collections

/**
 * Stream use case helpers.
 */
public abstract class StreamUseCaseQuirks {

    public companion object {
        /**
         * The option is typed as a primitive long and has no default value.
         */
        @JvmField
        public val STREAM_USE_CASE_KEY = Option("camera2.streamSpec.streamUseCase", Long::class.javaPrimitiveType!!, null)

        /** Use cases allowed for each stream use case. */
        @JvmField
        public val USE_CASE_SETS: MapBuilder<Long, Set<UseCase>> = run {
            val m = MapBuilder<Long, Set<UseCase>>(8)
            // Below API 33 nothing is added, so the size check below yields MapBuilder.Empty and
            // every lookup misses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                m.put(SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW_VIDEO_STILL.toLong(), setOf(UseCase.PREVIEW, UseCase.METERING_REPEATING, UseCase.IMAGE_ANALYSIS))
                m.put(SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong(), setOf(UseCase.PREVIEW, UseCase.METERING_REPEATING, UseCase.IMAGE_ANALYSIS))
                // Still capture and video record each allow a single use case, while
                // PREVIEW_VIDEO_STILL and PREVIEW share the same three-element set.
                m.put(SCALER_AVAILABLE_STREAM_USE_CASES_STILL_CAPTURE.toLong(), Collections.singleton(UseCase.IMAGE_CAPTURE))
                m.put(SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong(), Collections.singleton(UseCase.VIDEO_CAPTURE))
            }
            // checkIsMutable runs while the map is still writable, and then the map is marked
            // read-only.
            m.checkIsMutable()
            m.isReadOnly = true
            // An empty map is swapped for the shared Empty instance, cast to this key and value
            // type.
            if (m.size > 0) m else MapBuilder.Empty as MapBuilder<Long, Set<UseCase>>
        }

        /** Exact use case sets allowed with stream sharing for each stream use case. */
        @JvmField
        public val STREAM_SHARING_SETS: MapBuilder<Long, Set<UseCase>> = run {
            val m = MapBuilder<Long, Set<UseCase>>(8)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // These sets are matched as a whole: PREVIEW_VIDEO_STILL requires preview, image
                // capture and video capture together.
                m.put(
                    SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW_VIDEO_STILL.toLong(),
                    setOf(
                        UseCase.PREVIEW,
                        UseCase.IMAGE_CAPTURE,
                        UseCase.VIDEO_CAPTURE
                    )
                )
                // Sharing on video record needs preview plus video capture, without image capture.
                m.put(
                    SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong(),
                    setOf(UseCase.PREVIEW, UseCase.VIDEO_CAPTURE)
                )
            }
            m.checkIsMutable()
            m.isReadOnly = true
            if (m.size > 0) m else MapBuilder.Empty as MapBuilder<Long, Set<UseCase>>
        }

        /** Returns an action with [STREAM_USE_CASE_KEY] set to [streamUseCase], or null if it already holds that value. */
        @JvmStatic
        public fun applyStreamUseCase(base: MutableOptions, streamUseCase: Long?): Action? {
            // No action is produced only when the option is present and equal; if the option is
            // absent, even a null streamUseCase produces an action.
            if (base.containsOption(STREAM_USE_CASE_KEY) &&
                base.retrieveOption(STREAM_USE_CASE_KEY) == streamUseCase
            ) {
                return null
            }
            // OptionsBuilder.from(base) starts from the options in base, and then only this key is
            // inserted with the requested value.
            return Action(
                23,
                OptionsBuilder.from(base).apply {
                    insertOption(STREAM_USE_CASE_KEY, streamUseCase)
                }
            )
        }

        /**
         * Check whether a use case is expected to succeed with a given stream use case.
         */
        @JvmStatic
        public fun isStreamUseCaseSupported(
            useCase: UseCase,
            streamUseCase: Long,
            coexistingUseCases: List<UseCase>
        ): Boolean {
            // Below API 33 every query returns false, in line with the empty maps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false

            if (useCase == UseCase.STREAM_SHARING) {
                if (!STREAM_SHARING_SETS.containsKey(streamUseCase)) return false
                val set = STREAM_SHARING_SETS[streamUseCase]!!
                // Sizes must be equal and every entry must be in the set. For VIDEO_RECORD,
                // [PREVIEW, VIDEO_CAPTURE] passes, [PREVIEW] fails on size and [PREVIEW,
                // IMAGE_CAPTURE] fails on membership; order does not matter, and a duplicate such
                // as [PREVIEW, PREVIEW] also passes.
                if (coexistingUseCases.size != set.size) return false
                return coexistingUseCases.none { !set.contains(it) }
            } else {
                // Other use cases ignore coexistingUseCases and need only membership:
                // IMAGE_ANALYSIS returns true with PREVIEW and false with STILL_CAPTURE.
                if (!USE_CASE_SETS.containsKey(streamUseCase)) return false
                val set = USE_CASE_SETS[streamUseCase]!!
                return set.contains(useCase)
            }
        }

        /**
         * Checks whether the value under [StreamKeys.ORIGINAL_STREAM_USE_CASE] maps to the video call stream use case for [useCase],
         * unless [CaptureKeys.OPTION_RESOLVED_DYNAMIC_RANGE] is set.
         */
        @JvmStatic
        public fun needsStreamSharingCrop(
            streamSpecOptions: MutableOptions,
            useCase: UseCase
        ): Boolean {
            // Because the default is false, an absent dynamic range option counts as unresolved.
            if (streamSpecOptions.retrieveOption(CaptureKeys.OPTION_RESOLVED_DYNAMIC_RANGE, false) == true) {
                return false
            }
            // Without a recorded original stream use case there is nothing to compare, so the
            // answer is false.
            if (!streamSpecOptions.containsOption(StreamKeys.ORIGINAL_STREAM_USE_CASE)) {
                return false
            }
            // The stored value is read as a Number and narrowed to Int before mapping with the use
            // case; only a mapped result equal to the video call constant returns true.
            val originalStreamUseCase = UseCaseMapper.map(
                useCase,
                (streamSpecOptions.retrieveOption(StreamKeys.ORIGINAL_STREAM_USE_CASE) as Number).toInt()
            )
            return originalStreamUseCase == SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_CALL
        }
    }
}
