/*
 * Derives two properties from a PainZone, its surface from the name prefix and a French display
 * label that only rear zones have.
 */
package fr.belsaria.avfpulse.data.model

val PainZone.surface: PainSurface
    get() = if (name.startsWith("REAR_")) PainSurface.REAR else PainSurface.FACE

val PainZone.rearLabel: String?
    get() = when (this) {
        PainZone.REAR_UPPER_SCALP -> "Sommet arrière du crâne"
        PainZone.REAR_MID_SCALP -> "Arrière médian du crâne"
        PainZone.REAR_UPPER_LATERAL_SCALP -> "Crâne postéro-latéral supérieur"
        PainZone.REAR_LOWER_LATERAL_SCALP -> "Crâne postéro-latéral inférieur"
        PainZone.REAR_OCCIPITAL -> "Région occipitale"
        PainZone.REAR_SKULL_BASE -> "Base du crâne"
        PainZone.REAR_UPPER_NAPE -> "Nuque supérieure"
        PainZone.REAR_MID_NAPE -> "Nuque médiane"
        PainZone.REAR_LOWER_NAPE -> "Nuque inférieure"
        PainZone.REAR_UPPER_LATERAL_NECK -> "Côté supérieur de la nuque"
        PainZone.REAR_LOWER_LATERAL_NECK -> "Côté inférieur de la nuque"
        else -> null
    }
