/*
 * Face or back of the head; PainZone.surface derives it from each zone's name.
 */
package fr.belsaria.avfpulse.data.model

enum class PainSurface { FACE, REAR }
