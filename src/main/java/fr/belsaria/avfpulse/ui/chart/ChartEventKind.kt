/*
 * Lists the three kinds a ChartEvent's kind field can take.
 */
package fr.belsaria.avfpulse.ui.chart

enum class ChartEventKind { PEAK, IMIJECT, CUSTOM_TREATMENT }
