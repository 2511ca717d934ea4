/*
 * Robolectric tests that pin down StreamUseCaseQuirks against OptionsBuilder values.
 * applyStreamUseCase gives an action with code 23 only while the stream use case is not yet
 * stored. isStreamUseCaseSupported accepts some values per use case and, for stream sharing, also
 * weighs the other use cases. needsStreamSharingCrop depends on ORIGINAL_STREAM_USE_CASE and the
 * resolved dynamic range flag, and both tables refuse changes.
 */
package camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import actions.Action;

import config.CaptureKeys;
import config.Option;
import config.OptionsBuilder;
import config.StreamKeys;
import config.UseCase;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUseCaseQuirksTest {
    @Test
    public void streamUseCaseIsAppliedOnce() {
        OptionsBuilder base = new OptionsBuilder();
        base.insertOption(StreamKeys.ORIGINAL_STREAM_USE_CASE, 7);
        Action action = StreamUseCaseQuirks.applyStreamUseCase(base, 4L);
        assertEquals(23, action.getCode());
        assertEquals(Long.valueOf(4), action.getOptions().retrieveOption(StreamUseCaseQuirks.STREAM_USE_CASE_KEY));
        assertEquals(Integer.valueOf(7), action.getOptions().retrieveOption(StreamKeys.ORIGINAL_STREAM_USE_CASE));
        // Feeding the action's own options back returns null, because 4L is already stored and
        // nothing is left to apply.
        assertNull(StreamUseCaseQuirks.applyStreamUseCase(action.getOptions(), 4L));
    }

    @Test
    public void useCasesAreCheckedAgainstTheTables() {
        assertTrue(StreamUseCaseQuirks.isStreamUseCaseSupported(UseCase.IMAGE_ANALYSIS, 1, List.of()));
        assertTrue(StreamUseCaseQuirks.isStreamUseCaseSupported(UseCase.IMAGE_ANALYSIS, 4, List.of()));
        // Value 2 fails for IMAGE_ANALYSIS while 1 and 4 pass, with the same empty list of other
        // use cases.
        assertFalse(StreamUseCaseQuirks.isStreamUseCaseSupported(UseCase.IMAGE_ANALYSIS, 2, List.of()));
        assertTrue(StreamUseCaseQuirks.isStreamUseCaseSupported(UseCase.STREAM_SHARING, 3,
                List.of(UseCase.PREVIEW, UseCase.VIDEO_CAPTURE)));
        // For STREAM_SHARING with 3, the other use cases decide the result: PREVIEW together with
        // VIDEO_CAPTURE passes, and PREVIEW alone fails.
        assertFalse(StreamUseCaseQuirks.isStreamUseCaseSupported(UseCase.STREAM_SHARING, 3, List.of(UseCase.PREVIEW)));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void streamSharingCropFollowsTheStoredUseCase() {
        OptionsBuilder options = new OptionsBuilder();
        assertFalse(StreamUseCaseQuirks.needsStreamSharingCrop(options, UseCase.PREVIEW));
        options.insertOption(StreamKeys.ORIGINAL_STREAM_USE_CASE, 5);
        assertTrue(StreamUseCaseQuirks.needsStreamSharingCrop(options, UseCase.PREVIEW));
        assertFalse(StreamUseCaseQuirks.needsStreamSharingCrop(options, UseCase.IMAGE_CAPTURE));
        // The raw Option cast stores a Long under a key typed for Integer, and the check accepts
        // 5L just as it accepted 5.
        options.insertOption((Option) StreamKeys.ORIGINAL_STREAM_USE_CASE, 5L);
        assertTrue(StreamUseCaseQuirks.needsStreamSharingCrop(options, UseCase.PREVIEW));
        options.insertOption(CaptureKeys.OPTION_RESOLVED_DYNAMIC_RANGE, true);
        // Once the resolved dynamic range flag is set, no crop is needed, even though 5 is still
        // stored.
        assertFalse(StreamUseCaseQuirks.needsStreamSharingCrop(options, UseCase.PREVIEW));
    }

    @Test
    public void tablesRefuseChanges() {
        // Both tables are unmodifiable, so put throws instead of adding key 9L.
        assertThrows(UnsupportedOperationException.class, () -> StreamUseCaseQuirks.USE_CASE_SETS.put(9L, Set.of()));
        assertThrows(UnsupportedOperationException.class, () -> StreamUseCaseQuirks.STREAM_SHARING_SETS.put(9L, Set.of()));
    }
}
