package fr.belsaria.avfpulse.report

/**
 * Named in AvfDatabase's entity list; no table, query or migration stores it.
 */
class GeneratedReport
