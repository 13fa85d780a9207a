/*
 * Pain zones a PainLocation can name, covering both the face and the back of the head and neck.
 */
package fr.belsaria.avfpulse.data.model

enum class PainZone {
    EYE, TEMPLE, FOREHEAD, CHEEK, JAW, OTHER,
    SUPRAORBITAL, NOSE, CHEEKBONE, UPPER_JAW, LOWER_JAW, EAR, SCALP,
    /**
     * These REAR_ names matter: PainZone.surface assigns a zone to REAR only by that prefix.
     */
    REAR_UPPER_SCALP, REAR_MID_SCALP, REAR_UPPER_LATERAL_SCALP, REAR_LOWER_LATERAL_SCALP,
    REAR_OCCIPITAL, REAR_SKULL_BASE, REAR_UPPER_NAPE, REAR_MID_NAPE,
    REAR_LOWER_NAPE, REAR_UPPER_LATERAL_NECK, REAR_LOWER_LATERAL_NECK
}
