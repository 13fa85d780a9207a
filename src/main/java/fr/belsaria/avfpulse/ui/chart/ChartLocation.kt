/*
 * Pairs a PainZone with a PainSide that may be null.
 */
package fr.belsaria.avfpulse.ui.chart

import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PainZone

data class ChartLocation(val zone: PainZone, val side: PainSide?)
