/*
 * Wraps a ReportsViewModel so its setCurves method can be passed as a Boolean callback.
 */
package fr.belsaria.avfpulse.report

internal class ReportsSetCurvesRef(private val receiver: ReportsViewModel) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        receiver.setCurves(value)
    }
}
