/*
 * Holds an editable text form of one finished attack recording and turns it back into a validated
 * RecordedAttack. from() writes timestamps with a strict day/month/year pattern and writes numbers
 * as strings, sorting each event list. resolve() parses every field in the draft's stored zone and
 * keeps original values where the text was left unchanged. It throws IllegalArgumentException with
 * a French user message on invalid input. readEditDate handles daylight-saving gaps and overlaps
 * by reusing the original instant's offset while that offset is still valid.
 */
package fr.belsaria.avfpulse.ui

import fr.belsaria.avfpulse.data.model.AttackSupplement
import fr.belsaria.avfpulse.data.model.IntensityEvent
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSide
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.RecordedAttack
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale

/**
 * With STRICT resolution, an impossible date such as 31/02 is rejected instead of adjusted, and
 * the year needs the uuuu field.
 */
private val editDateFormat=
    DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss",Locale.FRANCE).withResolverStyle(ResolverStyle.STRICT)
fun editDateText(at:Long,zone:ZoneId=ZoneId.systemDefault()):String{
    return editDateFormat.format(Instant.ofEpochMilli(at).atZone(zone))
}
/**
 * The text shows whole seconds only. An unchanged field therefore returns the original
 * milliseconds: an original of 1000500 ms formats to ":01" and would otherwise come back as 1000.
 */
fun readEditDate(text:String,original:Long?=null,zone:ZoneId=ZoneId.systemDefault()):Long{
    if(original!=null&&text==editDateText(original,zone))return original
    val local=try{
        LocalDateTime.parse(text.trim(),editDateFormat)
    }catch(e:Exception){
        throw IllegalArgumentException("Date invalide. Format attendu : JJ/MM/AAAA HH:MM:SS.")
    }
    // Gives no offset for a local time skipped by a clock change, two for a repeated time, and one
    // otherwise.
    val offsets=zone.rules.getValidOffsets(local)!!
    if(offsets.isEmpty())throw IllegalArgumentException("Cette heure locale n’existe pas lors du changement d’heure.")
    // For a repeated local time, the offset of the original instant is reused, so the edit stays
    // on the same side of the change.
    val keptOffset=original?.let{Instant.ofEpochMilli(it).atZone(zone).offset}
    if(offsets.size!= 1&&!offsets.contains(keptOffset)) throw IllegalArgumentException("Cette heure est ambiguë lors du changement d’heure. Choisissez une heure non ambiguë.")
    val offset= if(offsets.contains(keptOffset)) keptOffset!! else offsets.first()
    val result=local.toInstant(offset).toEpochMilli()
    // Rejects instants before the Unix epoch.
    if(result<0)throw IllegalArgumentException("Choisissez une date à partir du 1er janvier 1970.")
    return result
}

/**
 * A blank value gives null; otherwise the value must be an integer from 0 to 10 inclusive. For
 * example, "11" or "abc" throws.
 */
private fun optionalNumber(value:String,name:String):Int?{
    if(value.isBlank())return null
    return value.toIntOrNull()?.takeIf{it in 0..10}
        ?: throw IllegalArgumentException("$name : choisissez une valeur de 0 à 10.")
}

/**
 * Text equal to the original, with null treated as "", returns the original itself, so null stays
 * null. Any other value becomes null when blank, so " " clears a note.
 */
private fun changedText(value:String,original:String?):String?{
    return if(value==(original.orEmpty())) original else value.ifBlank{null}
}

/** Complete, explicitly modified copy of one finished recording. */
data class RecordedAttackDraft(
    val original: RecordedAttack,
    val start: String,
    val end: String,
    val intensities: List<IntensityDraft>,
    val peaks: List<PeakDraft>,
    val oxygen: List<OxygenDraft>,
    val treatments: List<TreatmentDraft>,
    val locations: List<PainLocation>,
    val supplement: AttackSupplement,
    val notes: String,
    val overallIntensity: String,
    val side: PainSide?,
    val feeling: String,
    val effectiveness: String,
    val nextKey: Long = -1,
    val zoneId: String = ZoneId.systemDefault().id,
) {
    val id: Long get() = original.details.attack.id
    val defaultTime: Long get() = original.details.attack.startTimestamp

    /**
     * The draft's fields are never changed. Each call re-parses everything and rebuilds every
     * event from its original with only the edited fields replaced.
     */
    fun resolve(): RecordedAttack {
        val details = original.details
        val zone = ZoneId.of(zoneId)
        val resolvedStart = readEditDate(start, details.attack.startTimestamp, zone)
        val resolvedEnd = readEditDate(end, details.attack.endTimestamp, zone)
        // Also rejects an end before the start; equal times are allowed.
        require(resolvedStart >= 0 && resolvedEnd >= resolvedStart) { "La fin doit être postérieure ou égale au début." }
        val attack = details.attack.copy(
            startTimestamp = resolvedStart,
            endTimestamp = resolvedEnd,
            notes = changedText(notes, details.attack.notes),
            overallIntensity = optionalNumber(overallIntensity, "Intensité globale"),
            side = side,
            postAttackFeeling = changedText(feeling, details.attack.postAttackFeeling),
            treatmentEffectiveness = changedText(effectiveness, details.attack.treatmentEffectiveness),
        )
        // An intensity row cannot be left blank: a null from optionalNumber becomes an error here.
        val intensityEvents = intensities.map { draft ->
            draft.original.copy(
                timestamp = readEditDate(draft.time, draft.original.timestamp, zone),
                value = requireNotNull(optionalNumber(draft.value, "Intensité")) {
                    "Renseignez chaque intensité ou retirez la mesure."
                },
            )
        }
        // Blank gives null; otherwise the value must parse as a Long ≥ 0. "-5" and "1.5" both fail
        // the require below.
        val peakEvents = peaks.map { draft ->
            val duration = draft.duration.takeIf { it.isNotBlank() }?.toLongOrNull()
                ?.takeIf { it >= 0 }
            require(draft.duration.isBlank() || duration != null) {
                "La durée d’appui PIC doit être un nombre entier positif ou nul de millisecondes."
            }
            draft.original.copy(
                timestamp = readEditDate(draft.time, draft.original.timestamp, zone),
                pressDurationMs = duration,
            )
        }
        val oxygenEvents = oxygen.map { draft ->
            val oxygenStart = readEditDate(draft.start, draft.original.startTimestamp, zone)
            val oxygenEnd = readEditDate(draft.end, draft.original.endTimestamp, zone)
            require(oxygenEnd >= oxygenStart) { "La fin O₂ doit suivre son début." }
            // A decimal comma is accepted: "2,5" becomes 2.5. Zero, negative, NaN and infinite
            // values are refused.
            val flow = draft.flow.takeIf { it.isNotBlank() }?.replace(',', '.')?.toDoubleOrNull()
                ?.takeIf { it.isFinite() && it > 0.0 }
            require(draft.flow.isBlank() || flow != null) { "Le débit O₂ doit être positif, ou laissé vide." }
            draft.original.copy(
                startTimestamp = oxygenStart,
                endTimestamp = oxygenEnd,
                flowRateLpm = flow,
            )
        }
        val treatmentEvents = treatments.map { draft ->
            draft.original.copy(
                timestamp = readEditDate(draft.time, draft.original.timestamp, zone),
                optionalNote = changedText(draft.note, draft.original.optionalNote),
            )
        }
        // An untouched empty supplement is only kept when the recording already had one.
        val updated = RecordedAttack(
            details.copy(
                attack = attack,
                peaks = peakEvents,
                intensities = intensityEvents,
                oxygenSessions = oxygenEvents,
                treatments = treatmentEvents,
                painLocations = locations,
            ),
            supplement.takeIf { original.supplement != null || it != AttackSupplement(id, updatedAt = 0L) },
        )
        updated.validate()
        return updated
    }

    companion object {
        /**
         * Only finished recordings can be edited. Each event list is sorted by time, and
         * intensities and peaks are also sorted by id, so equal timestamps keep a stable order. A
         * missing supplement becomes an empty one with updatedAt = 0, which is the value resolve
         * compares against.
         */
        fun from(value: RecordedAttack): RecordedAttackDraft {
            val details = value.details
            require(details.attack.endTimestamp != null) { "Cette crise est encore en cours." }
            return RecordedAttackDraft(
                original = value,
                start = editDateText(details.attack.startTimestamp),
                end = editDateText(requireNotNull(details.attack.endTimestamp)),
                intensities = details.intensities
                    .sortedWith(compareBy<IntensityEvent> { it.timestamp }.thenBy { it.id })
                    .map { IntensityDraft(it.id, it, editDateText(it.timestamp), it.value.toString()) },
                peaks = details.peaks
                    .sortedWith(compareBy<PeakEvent> { it.timestamp }.thenBy { it.id })
                    .map { PeakDraft(it.id, it, editDateText(it.timestamp), it.pressDurationMs?.toString().orEmpty()) },
                oxygen = details.oxygenSessions
                    .sortedBy { it.startTimestamp }
                    .map { OxygenDraft(it.id, it, editDateText(it.startTimestamp), it.endTimestamp?.let(::editDateText).orEmpty(), it.flowRateLpm?.toString().orEmpty()) },
                treatments = details.treatments
                    .sortedBy { it.timestamp }
                    .map { TreatmentDraft(it.id, it, editDateText(it.timestamp), it.optionalNote.orEmpty()) },
                locations = details.painLocations,
                supplement = value.supplement ?: AttackSupplement(attackId = details.attack.id, updatedAt = 0L),
                notes = details.attack.notes.orEmpty(),
                overallIntensity = details.attack.overallIntensity?.toString().orEmpty(),
                side = details.attack.side,
                feeling = details.attack.postAttackFeeling.orEmpty(),
                effectiveness = details.attack.treatmentEffectiveness.orEmpty(),
            )
        }
    }
}
