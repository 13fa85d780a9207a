/*
 * Sides a PainLocation can record; its side may also be null.
 */
package fr.belsaria.avfpulse.data.model

enum class PainSide { LEFT, RIGHT, BILATERAL, OTHER }
