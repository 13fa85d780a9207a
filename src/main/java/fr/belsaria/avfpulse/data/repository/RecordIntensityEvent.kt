/*
 * Rejects values outside 0..10, then requires the active attack and takes the event time from
 * actionTime. It inserts the event, touches the attack with that same time, and returns the new
 * event id.
 */
package fr.belsaria.avfpulse.data.repository

import fr.belsaria.avfpulse.data.model.Attack
import fr.belsaria.avfpulse.data.model.IntensityEvent

internal suspend fun AttackRepository.recordIntensityEvent(
    value: Int, attackId: Long, timestamp: Long,
): Long {
    require(value in 0..10)
    val attack: Attack = requireActive(attackId)
    val eventTimestamp = actionTime(attack, timestamp)
    val eventId = events.insert(
        IntensityEvent(attackId = attackId, timestamp = eventTimestamp, value = value),
    )
    touch(attack, eventTimestamp)
    return eventId
}
