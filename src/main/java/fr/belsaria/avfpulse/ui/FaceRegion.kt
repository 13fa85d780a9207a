package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone

/**
 * A pain area described by a closed outline polygon, plus a [side] and a [zone] (the body part it
 * belongs to), and an [anchor] point.
 *
 * This class only stores geometry and provides the point-in-polygon hit-test used to map a tap to a
 * zone.
 */
data class FaceRegion(
    val zone: PainZone,
    /** Which side this region is on. */
    val side: PainSide,
    /** Closed pain-area polygon. */
    val outline: List<FacePoint>,
    /** Click anchor for the region. */
    val anchor: FacePoint,
) {

    /** Smallest x over [outline]. */
    val x: Float get() = outline.minOf { it.x }
    /** Smallest y over [outline]. */
    val y: Float get() = outline.minOf { it.y }
    /** Bounding-box width, i.e. `maxX - minX` of [outline]. */
    val width: Float get() = outline.maxOf { it.x } - x
    /** Bounding-box height, i.e. `maxY - minY` of [outline]. */
    val height: Float get() = outline.maxOf { it.y } - y

    /**
     * Standard ray-casting point-in-polygon test on [outline]. Valid for any simple (non-self-intersecting)
     * polygon.
     *
     * @param px,py the point in the same coordinates as [outline]
     */
    fun contains(px: Float, py: Float): Boolean {
        var inside = false
        // Starting from the last vertex closes the polygon with the last-to-first edge; an empty
        // outline throws here.
        var pj = outline.last()
        for (pi in outline) {
            // Only edges that straddle py count, so horizontal edges are skipped and the division
            // never hits zero; a vertex exactly at py counts once.
            if ((pi.y > py) != (pj.y > py) &&
                px < (pj.x - pi.x) * (py - pi.y) / (pj.y - pi.y) + pi.x
            ) {
                // An odd number of crossings right of px means inside.
                inside = !inside
            }
            pj = pi
        }
        return inside
    }
}
