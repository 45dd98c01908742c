package tv.obvarex.app.utils

/**
 * Pure next-episode / "finished" rules, Android-free and unit-testable.
 *
 *  - [continueEpisode]: resume hint first (only if it's a valid episode number),
 *    otherwise the lowest existing episode strictly after the max watched one.
 *    No wrap-to-first.
 *  - [isFinished]: the completion heuristic (>= 80% played AND within
 *    max(3 min, 8%) of the end).
 */
object PlaybackRules {

    /** Floor fraction of the duration that must have been played. */
    private const val FINISH_FLOOR_FRACTION = 0.80
    /** "Within the last X" band: max(FINISH_TAIL_MIN_SEC, 8% of duration). */
    private const val FINISH_TAIL_MIN_SEC = 3 * 60L
    private const val FINISH_TAIL_FRACTION = 0.08

    /**
     * Treats a title as finished when there's meaningful positional signal AND
     * both (a) last >= 80% of total duration AND (b) within max(3 min, 8%) of
     * the end. Any zero/negative input returns false.
     */
    fun isFinished(positionSec: Long, durationSec: Long): Boolean {
        if (positionSec <= 0L || durationSec <= 0L) return false
        val remaining = durationSec - positionSec
        val tailWindow = kotlin.math.max(
            FINISH_TAIL_MIN_SEC,
            (durationSec * FINISH_TAIL_FRACTION).toLong()
        )
        val nearEnd = remaining <= tailWindow
        val deepIntoRun = positionSec >= (durationSec * FINISH_FLOOR_FRACTION).toLong()
        return nearEnd && deepIntoRun
    }

    /**
     * Resolve which episode number plays next, in order:
     *  1. the server resume hint, if it is one of the episode numbers,
     *  2. else the lowest episode number strictly greater than the max watched,
     *  3. else null (no wrap).
     */
    fun continueEpisode(
        serverHint: Int?,
        numbers: List<Int>,
        seenNumbers: List<Int>
    ): Int? {
        if (serverHint != null && serverHint in numbers) return serverHint

        val maxSeen = seenNumbers.maxOrNull() ?: return null
        return numbers.filter { it > maxSeen }.minOrNull()
    }
}
