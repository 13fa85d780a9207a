/*
 * Describes the face as polygon zones in normalized coordinates, then maps touch points and
 * selected pain locations onto them. Each outline is written once, for the right side. region
 * passes every point through facePoint, so the left side is a horizontal mirror. faceRegions
 * therefore holds each of the 11 zones twice, with all right-side entries first. faceRegionAt
 * searches that list in order, and isSelected decides highlighting from a list of PainLocation.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone

/**
 * x runs from the outer edge to the midline at 0.5, and y grows downward (scalp near 0.07, jaw
 * near 0.70). Neighbouring zones repeat shared vertices such as 0.245f to 0.33f so their borders
 * line up. Points at x = 0.5 mirror onto themselves, so the two halves of the scalp, forehead,
 * nose and jaws meet on the midline. When two outlines both accept a point, list order decides
 * which one wins.
 */
val faceRegions: List<FaceRegion> = listOf(PainSide.RIGHT, PainSide.LEFT).flatMap { side ->
    listOf(
        region(
            side, PainZone.SCALP, 0.34f, 0.15f,
            0.5f to 0.066f, 0.42f to 0.07f, 0.34f to 0.09f, 0.27f to 0.125f,
            0.22f to 0.17f, 0.185f to 0.24f, 0.235f to 0.2f, 0.5f to 0.2f
        ),
        region(
            side, PainZone.FOREHEAD, 0.36f, 0.26f,
            0.235f to 0.2f, 0.185f to 0.24f, 0.18f to 0.31f, 0.245f to 0.33f,
            0.34f to 0.305f, 0.44f to 0.33f, 0.5f to 0.31f, 0.5f to 0.2f
        ),
        region(
            side, PainZone.TEMPLE, 0.215f, 0.37f,
            0.18f to 0.31f, 0.19f to 0.38f, 0.205f to 0.46f, 0.245f to 0.42f,
            0.26f to 0.37f, 0.245f to 0.33f
        ),
        region(
            side, PainZone.SUPRAORBITAL, 0.35f, 0.332f,
            0.245f to 0.33f, 0.26f to 0.37f, 0.35f to 0.35f,
            0.43f to 0.365f, 0.465f to 0.35f, 0.44f to 0.33f, 0.34f to 0.305f
        ),
        region(
            side, PainZone.EYE, 0.35f, 0.391f,
            0.26f to 0.37f, 0.245f to 0.42f, 0.38f to 0.435f,
            0.455f to 0.415f, 0.43f to 0.365f, 0.35f to 0.35f
        ),
        region(
            side, PainZone.NOSE, 0.479f, 0.452f,
            0.5f to 0.31f, 0.44f to 0.33f, 0.465f to 0.35f, 0.43f to 0.365f,
            0.455f to 0.415f, 0.445f to 0.475f, 0.43f to 0.5f,
            0.465f to 0.515f, 0.5f to 0.515f
        ),
        region(
            side, PainZone.CHEEKBONE, 0.32f, 0.46f,
            0.245f to 0.42f, 0.205f to 0.46f, 0.225f to 0.49f,
            0.38f to 0.495f, 0.445f to 0.475f, 0.455f to 0.415f, 0.38f to 0.435f
        ),
        region(
            side, PainZone.CHEEK, 0.29f, 0.54f,
            0.225f to 0.49f, 0.235f to 0.55f, 0.26f to 0.595f,
            0.35f to 0.59f, 0.365f to 0.55f, 0.38f to 0.495f
        ),
        region(
            side, PainZone.UPPER_JAW, 0.435f, 0.553f,
            0.38f to 0.495f, 0.365f to 0.55f, 0.35f to 0.59f, 0.5f to 0.605f,
            0.5f to 0.515f, 0.465f to 0.515f, 0.43f to 0.5f, 0.445f to 0.475f
        ),
        region(
            side, PainZone.LOWER_JAW, 0.41f, 0.646f,
            0.26f to 0.595f, 0.29f to 0.63f, 0.34f to 0.66f, 0.4f to 0.69f,
            0.45f to 0.704f, 0.5f to 0.704f, 0.5f to 0.605f, 0.35f to 0.59f
        ),
        region(
            side, PainZone.EAR, 0.16f, 0.438f,
            0.19f to 0.38f, 0.17f to 0.362f, 0.14f to 0.36f, 0.12f to 0.39f,
            0.12f to 0.45f, 0.14f to 0.49f, 0.18f to 0.52f,
            0.22f to 0.515f, 0.225f to 0.49f, 0.205f to 0.46f
        )
    )
}

// Coordinates are given for the right side; other sides are mirrored horizontally.
private fun facePoint(side: PainSide, x: Float, y: Float) =
    FacePoint(if (side == PainSide.RIGHT) x else 1f - x, y)

/**
 * The extra point (x, y) is mirrored the same way as the outline before it becomes FaceRegion's
 * last argument. For example, TEMPLE's x of 0.215f becomes 0.785f on the left side, while y stays
 * 0.37f.
 */
private fun region(
    side: PainSide,
    zone: PainZone,
    x: Float,
    y: Float,
    vararg outline: Pair<Float, Float>
) = FaceRegion(
    zone,
    side,
    outline.map { facePoint(side, it.first, it.second) },
    facePoint(side, x, y)
)

/**
 * Returns the first region whose contains check accepts the point, or null when none does, for
 * example outside the face. Inputs must be scaled to the same 0–1 space as the outlines.
 */
fun faceRegionAt(x: Float, y: Float): FaceRegion? =
    faceRegions.firstOrNull { it.contains(x, y) }

// A generic JAW location also highlights the lower jaw; bilateral locations match both sides.
fun FaceRegion.isSelected(locations: List<PainLocation>) =
    locations.any {
        (it.zone == zone || (it.zone == PainZone.JAW && zone == PainZone.LOWER_JAW)) &&
            (it.side == side || it.side == PainSide.BILATERAL)
    }
