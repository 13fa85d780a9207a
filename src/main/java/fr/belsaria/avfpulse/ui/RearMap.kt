/*
 * Builds the clickable outlines of the rear-of-head pain map and finds which outline holds a
 * point. Each outline is joined from quadratic curves and straight segments. Coordinates are
 * fractions in which mirroring sends x to 1 - x. Each outline is drawn once for the left side and
 * mirrored for the right, and each zone also gets a mirrored label position. rearRegions is built
 * once, and rearRegionAt searches it in the order the regions were added.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone

/**
 * Holds 22 regions, eleven zones per side: first all left regions, then all right ones.
 */
val rearRegions: List<FaceRegion> = buildList {
    // Named anchor points for the left half. Points with x = .5 lie on the midline, so they stay
    // fixed when mirrored and the left and right regions share those edges.
    val nuchalMidLeft=facePoint(.185f,.24f)
    val crownLeft=facePoint(.3f,.22f)
    val crownCenter=facePoint(.5f,.2f)
    val temporoOccipitalLeft=facePoint(.135f,.38f)
    val occipitalMidLeft=facePoint(.3f,.39f)
    val occipitalMidCenter=facePoint(.5f,.415f)
    val parietoOccipitalLeft=facePoint(.225f,.53f)
    val parietoOccipitalLowerLeft=facePoint(.35f,.54f)
    val parietoOccipitalLowerCenter=facePoint(.5f,.575f)
    val cerebellumUpperLeft=facePoint(.265f,.61f)
    val cerebellumUpperLowerLeft=facePoint(.38f,.625f)
    val cerebellumUpperLowerCenter=facePoint(.5f,.645f)
    val cervicoMastoidLeft=facePoint(.27f,.7f)
    val cerebellumMidLeft=facePoint(.355f,.715f)
    val cerebellumMidCenter=facePoint(.5f,.735f)
    val cerebellumLowerLeft=facePoint(.35f,.79f)
    val cerebellumLowerCenter=facePoint(.5f,.815f)
    val foramenMagnumLeft=facePoint(.32f,.89f)
    val foramenMagnumCenter=facePoint(.5f,.9f)
    val centralVertex=facePoint(.5f,.066f)

    // Boundary curves between neighbouring zones. Each goes from the first anchor to the third and
    // bends toward the middle point.
    val crownOuter=curve(nuchalMidLeft,facePoint(.23f,.205f),crownLeft)
    val crownInner=curve(crownLeft,facePoint(.4f,.19f),crownCenter)
    val occipitalOuter=curve(temporoOccipitalLeft,facePoint(.22f,.355f),occipitalMidLeft)
    val occipitalInner=curve(occipitalMidLeft,facePoint(.4f,.425f),occipitalMidCenter)
    val skullBaseOuter=curve(parietoOccipitalLeft,facePoint(.29f,.51f),parietoOccipitalLowerLeft)
    val skullBaseInner=curve(parietoOccipitalLowerLeft,facePoint(.42f,.585f),parietoOccipitalLowerCenter)
    val upperNapeOuter=curve(cerebellumUpperLeft,facePoint(.32f,.59f),cerebellumUpperLowerLeft)
    val upperNapeInner=curve(cerebellumUpperLowerLeft,facePoint(.445f,.66f),cerebellumUpperLowerCenter)
    val midNapeOuter=curve(cervicoMastoidLeft,facePoint(.31f,.68f),cerebellumMidLeft)
    val midNapeInner=curve(cerebellumMidLeft,facePoint(.43f,.75f),cerebellumMidCenter)
    val lowerNapeTop=curve(cerebellumLowerLeft,facePoint(.42f,.83f),cerebellumLowerCenter)
    val neckBase=curve(foramenMagnumLeft,facePoint(.41f,.915f),foramenMagnumCenter)
    // Dividers run roughly top to bottom and separate a lateral zone from its inner zone on the
    // same band.
    val crownDivider=curve(crownLeft,facePoint(.265f,.31f),occipitalMidLeft)
    val occipitalDivider=curve(occipitalMidLeft,facePoint(.315f,.48f),parietoOccipitalLowerLeft)
    val upperNapeDivider=curve(cerebellumUpperLowerLeft,facePoint(.385f,.665f),cerebellumMidLeft)
    val midNapeDivider=curve(cerebellumMidLeft,facePoint(.335f,.755f),cerebellumLowerLeft)
    val lowerNapeDivider=curve(cerebellumLowerLeft,facePoint(.36f,.85f),foramenMagnumLeft)
    // Runs from the top-centre vertex out to the upper left edge and forms the top boundary of the
    // upper scalp zone.
    val superiorMidline=curve(centralVertex,facePoint(.255f,.063f),nuchalMidLeft)
    // Three curves joined end to end trace a bumpy outer edge. Each piece starts where the
    // previous one ends.
    val leftTemporalUpper=curve(nuchalMidLeft,facePoint(.163f,.3f),facePoint(.18f,.345f))+
        curve(facePoint(.18f,.345f),facePoint(.15f,.326f),facePoint(.14f,.355f))+
        curve(facePoint(.14f,.355f),facePoint(.132f,.365f),temporoOccipitalLeft)
    // Two joined curves form the outer edge from the temporo-occipital point down to the
    // parieto-occipital point.
    val leftTemporalLower=curve(temporoOccipitalLeft,facePoint(.117f,.463f),facePoint(.22f,.5f))+curve(facePoint(.22f,.5f),facePoint(.221f,.515f),parietoOccipitalLeft)
    val leftMastoidLower=curve(parietoOccipitalLeft,facePoint(.232f,.59f),cerebellumUpperLeft)
    val leftMastoidNeck=curve(cerebellumUpperLeft,facePoint(.258f,.66f),cervicoMastoidLeft)
    // Two joined curves bulge outward to x = .12 and then return to the foramen magnum point,
    // giving the lower neck its lateral flare.
    val leftLateralNeckUpper=curve(cervicoMastoidLeft,facePoint(.245f,.76f),facePoint(.12f,.82f))+curve(facePoint(.12f,.82f),facePoint(.2f,.878f),foramenMagnumLeft)

    // The same left-side paths are reused for both sides; region() flips them for RIGHT.
    listOf(PainSide.LEFT,PainSide.RIGHT).forEach { side->
        add(region(side,PainZone.REAR_UPPER_SCALP,.36f,.140f,superiorMidline,crownOuter,crownInner,line(crownCenter,centralVertex)))
        // reversed() walks a shared boundary in the opposite direction. Here the path runs
        // crownLeft → crownCenter, down to occipitalMidCenter, back along occipitalInner to
        // occipitalMidLeft, then up crownDivider to crownLeft.
        add(region(side,PainZone.REAR_MID_SCALP,.41f,.310f,crownInner,line(crownCenter,occipitalMidCenter),occipitalInner.reversed(),crownDivider.reversed()))
        add(region(side,PainZone.REAR_UPPER_LATERAL_SCALP,.23f,.300f,leftTemporalUpper,occipitalOuter,crownDivider.reversed(),crownOuter.reversed()))
        add(region(side,PainZone.REAR_LOWER_LATERAL_SCALP,.24f,.455f,leftTemporalLower,skullBaseOuter,occipitalDivider.reversed(),occipitalOuter.reversed()))
        add(region(side,PainZone.REAR_OCCIPITAL,.41f,.480f,occipitalInner,line(occipitalMidCenter,parietoOccipitalLowerCenter),skullBaseInner.reversed(),occipitalDivider.reversed()))
        add(region(side,PainZone.REAR_SKULL_BASE,.38f,.590f,skullBaseOuter,skullBaseInner,line(parietoOccipitalLowerCenter, cerebellumUpperLowerCenter), upperNapeInner.reversed(),upperNapeOuter.reversed(),leftMastoidLower.reversed()))
        add(region(side,PainZone.REAR_UPPER_NAPE,.43f,.685f,upperNapeInner,line(cerebellumUpperLowerCenter,cerebellumMidCenter),midNapeInner.reversed(),upperNapeDivider.reversed()))
        add(region(side,PainZone.REAR_UPPER_LATERAL_NECK,.31f,.655f,leftMastoidNeck,midNapeOuter,upperNapeDivider.reversed(),upperNapeOuter.reversed()))
        add(region(side,PainZone.REAR_MID_NAPE,.43f,.775f,midNapeInner,line(cerebellumMidCenter,cerebellumLowerCenter),lowerNapeTop.reversed(),midNapeDivider.reversed()))
        add(region(side,PainZone.REAR_LOWER_NAPE,.43f,.860f,lowerNapeTop,line(cerebellumLowerCenter,foramenMagnumCenter),neckBase.reversed(),lowerNapeDivider.reversed()))
        add(region(side,PainZone.REAR_LOWER_LATERAL_NECK,.26f,.800f,leftLateralNeckUpper,lowerNapeDivider.reversed(),midNapeDivider.reversed(),midNapeOuter.reversed()))
    }
}

private fun facePoint(x:Float,y:Float)=FacePoint(x,y)
private fun line(from:FacePoint,to:FacePoint)=listOf(from,to)

// Quadratic Bézier from start to end with one control point, sampled in 16 steps.
private fun curve(start:FacePoint,control:FacePoint,end:FacePoint):List<FacePoint>{
    // Sixteen steps give 17 points, both ends included, because List(steps+1) covers t = 0/16
    // through 16/16.
    val steps=16
    return List(steps+1){step->
        val t=step.toFloat()/steps
        val inv=1f-t
        facePoint(
            inv*inv*start.x+2f*inv*t*control.x+t*t*end.x,
            inv*inv*start.y+2f*inv*t*control.y+t*t*end.y,
        )
    }
}

// Outlines are drawn for the left side; the right side is their horizontal mirror.
private fun mirror(side:PainSide,point:FacePoint):FacePoint{
    // For example, (.3, .22) stays as it is on the left and becomes (.7, .22) on the right; y
    // never changes.
    return if (side== PainSide.LEFT) point else facePoint(1f-point.x,point.y)
}

private fun region(side:PainSide,zone:PainZone,labelX:Float,labelY:Float,vararg paths:List<FacePoint>):FaceRegion{
    // The paths are flattened in the given order into one point list. Their shared endpoints
    // therefore appear twice in a row.
    val outline=paths.flatMap { it }.map { mirror(side,it) }
    return FaceRegion(zone,side,outline,mirror(side,facePoint(labelX,labelY)))
}

fun rearRegionAt(x: Float, y: Float): FaceRegion? {
    // Returns the first region in list order that contains the point, so a left region wins over a
    // right one where they overlap. Returns null outside every region.
    return rearRegions.firstOrNull { it.contains(x, y) }
}
