/*
 * Turns computed report statistics into French display text. The formatting helpers render
 * decimals, frequencies, millisecond durations and count-over-total proportions, and show missing
 * values as "Non renseignée" instead of zero. ReportData.sections() reads the fields of
 * ReportData, its source records and its preferences, and builds an ordered list of ReportSection
 * values. Each section holds label/value rows, an explanatory note and, for some sections, chart
 * data passed through unchanged. The custom-treatment, preventive and cycle sections are added
 * only when their data exists; all the others are always added, in a fixed order.
 */
package fr.belsaria.avfpulse.report

import fr.belsaria.avfpulse.data.model.TreatmentEvent
import java.time.LocalDate
import java.util.Locale

internal const val METHODOLOGY = "Ce rapport synthétise les informations enregistrées dans AVF Pulse sur la période sélectionnée. Les données manquantes ne sont pas interprétées comme une absence de symptôme ou de traitement. Les associations temporelles présentées sont descriptives et n’établissent pas de lien de causalité. AVF Pulse est un outil de suivi et ne remplace pas un avis médical."

/**
 * The text stops after "Fuseau : ", so a time-zone name has to be appended to it before display.
 */
internal const val PERIOD_RULE = "Dates incluses. Crises et épisodes rattachés à leur début ; durées complètes conservées, même après minuit. Durées ouvertes exclues. Fuseau : "

/**
 * Formats with one decimal and Locale.FRANCE, so the separator is a comma, for example 7 becomes
 * "7,0". A null value gives the feminine "Non renseignée" whatever the field is.
 */
internal fun decimal(value: Number?): String = value?.let { "%.1f".format(Locale.FRANCE, it.toDouble()) } ?: "Non renseignée"

/**
 * Values strictly between 0 and 0.01 show as "<0,01", so a small non-zero rate is not printed as
 * "0,00". Exactly zero still prints "0,00".
 */
internal fun reportFrequency(value: Double): String = if (value > 0.0 && value < 0.01) "<0,01" else "%.2f".format(Locale.FRANCE, value)

// Value is in milliseconds; rendered as hours, minutes and seconds.
internal fun reportDuration(value: Double?): String {
    if (value == null) return "Non renseignée"
    // Truncates to whole seconds, so fractional seconds are dropped. For example, 5 025 999 ms
    // gives 5025 s: 5025/3600 = 1 h, 5025/60 % 60 = 23 min and 5025 % 60 = 45 s, so the result is
    // "1h 23min 45s". Hours are neither padded nor wrapped, so 90 000 s gives "25h 00min 00s".
    val seconds = (value / 1000.0).toLong()
    return "%dh %02dmin %02ds".format(Locale.FRANCE, seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
}

/**
 * When ReportStatistics.percent returns null, the suffix becomes "(non calculable)". Otherwise the
 * percent goes through decimal(). If percent gave 75.0 for 3 of 4, the result would be "3 / 4
 * (75,0 %)".
 */
internal fun proportion(count: Int, total: Int): String {
    val percent = ReportStatistics.percent(count, total)
    return "$count / $total${if (percent == null) " (non calculable)" else " (${decimal(percent)} %)"}"
}

/**
 * Each entry becomes one row, with "region · side" as the label and its count as the value, in the
 * list's existing order.
 */
private fun List<LocationFrequency>.locationRows(): List<Pair<String, String>> = map { item -> "${item.region} · ${item.side}" to item.count.toString() }

/**
 * Gives five rows in a fixed order. Any null statistic shows as "Non renseignée". Both crisis
 * durations and background-episode durations use these rows.
 */
private fun NumericStats.durationRows(): List<Pair<String, String>> = listOf(
    "Moyenne" to reportDuration(mean),
    "Médiane" to reportDuration(median),
    "Minimum" to reportDuration(min),
    "Maximum" to reportDuration(max),
    "Cumul connu" to reportDuration(total)
)

/**
 * Builds the report sections in display order. Statistics come from the ReportData receiver, and
 * raw attack, preventive and background records come from source.
 */
internal fun ReportData.sections(): List<ReportSection> {
    val treatmentEvents = source.attacks.flatMap { it.treatments }
    // Collects the distinct display names of IMIJECT-type treatment events across all attacks. The
    // list sets the treatment label and is also appended to that section's note.
    val crisisOnlyNames = treatmentEvents.filter { it.treatmentType == TreatmentEvent.IMIJECT }.map { it.displayName }.distinct()
    // With exactly one name, that name is the label. With none, the label comes from the user's
    // crisis treatment preference. With two or more, the generic "Traitement de crise" is used.
    val crisisTreatmentLabel = crisisOnlyNames.singleOrNull() ?: if (crisisOnlyNames.isEmpty()) preferences.crisisTreatmentName else "Traitement de crise"
    return buildList {
        add(
            ReportSection(
                id = "summary",
                title = "SYNTHÈSE",
                rows = listOf(
                    "Crises enregistrées" to count.toString(),
                    "Jours avec crise" to "$daysWithAttack / ${period.days}",
                    "Fréquence moyenne" to "${reportFrequency(frequency)} crise/jour",
                    "Durée cumulée connue" to reportDuration(durations.total),
                    "Durée moyenne" to reportDuration(durations.mean),
                    "Durée minimale" to reportDuration(durations.min),
                    "Durée maximale" to reportDuration(durations.max),
                    "Intensité maximale" to decimal(intensity.max),
                    "Intensité moyenne des mesures" to decimal(intensity.mean),
                    "PIC enregistrés" to peakCount.toString(),
                    "Crises avec O₂" to proportion(oxygenAttacks, count),
                    "Crises avec $crisisTreatmentLabel" to proportion(imijectAttacks, count)
                ),
                note = "$completeTimes crises avec horaires complets. Les données absentes ne sont pas des zéros."
            )
        )
        // The note depends on the period length: 31 days or fewer are described as per-day counts,
        // longer periods as groups of consecutive days. The daily data is passed unchanged in both
        // cases.
        add(
            ReportSection("frequency", "FRÉQUENCE", emptyList(), if (period.days <= 31L) "Nombre de crises par jour, y compris les jours à zéro enregistrement." else "Nombre de crises par groupe de jours consécutifs ; les bornes figurent sous le graphique.", daily)
        )
        // Night is computed as count minus dayCount, so every attack not counted as day appears
        // under night.
        add(
            ReportSection(
                "hours",
                "HORAIRES DE DÉBUT",
                listOf("Jour" to dayCount.toString(), "Nuit" to (count - dayCount).toString()),
                "Convention descriptive : jour 06:00 à 21:59 ; nuit 22:00 à 05:59. Horaires locaux, sans interprétation médicale.",
                hourly
            )
        )
        add(
            ReportSection(
                "duration",
                "DURÉES",
                durations.durationRows(),
                "Sur ${durations.count} crises terminées. Bornes : 15 inclus, 30 inclus dans la troisième classe, 60 inclus.",
                durationBins
            )
        )
        add(
            ReportSection(
                "intensity",
                "INTENSITÉS",
                listOf(
                    "Mesures" to intensity.count.toString(),
                    "Moyenne / 10" to decimal(intensity.mean),
                    "Maximum / 10" to decimal(intensity.max)
                ),
                "Statistiques calculées uniquement à partir des intensités renseignées.",
                intensityBins
            )
        )
        // The per-crisis mean is guarded by count > 0 to avoid dividing by zero. For example, 7
        // peaks over 4 crises gives 1.75, which decimal() shows as "1,8".
        add(
            ReportSection(
                "peaks",
                "PIC",
                listOf(
                    "Total enregistré" to peakCount.toString(),
                    "Moyenne par crise" to if (count > 0) decimal(peakCount.toDouble() / count) else "Non renseignée",
                    "Maximum sur une crise" to (peakMax?.toString() ?: "Non renseigné"),
                    "Crises avec PIC" to withPeaks.toString(),
                    "Sans PIC enregistré" to (count - withPeaks).toString(),
                    "Intensité au PIC · moyenne" to decimal(peakIntensity.mean),
                    "Intensité au PIC · observations" to peakIntensity.count.toString()
                ),
                "Aucun PIC enregistré ne signifie pas absence certaine de pic douloureux."
            )
        )
        // The usual flow rate comes from preferences, not from recorded sessions, and shows "Non
        // renseigné" when unset.
        add(
            ReportSection(
                "oxygen",
                "OXYGÈNE · O₂",
                listOf(
                    "Crises avec O₂" to proportion(oxygenAttacks, count),
                    "Sessions enregistrées" to oxygenCount.toString(),
                    "Durée cumulée connue" to reportDuration(oxygenDurations.total),
                    "Durée moyenne connue" to reportDuration(oxygenDurations.mean),
                    "Débit habituel" to (preferences.oxygenDefaultFlowRate?.let { "${decimal(it)} L/min" } ?: "Non renseigné")
                ),
                "${oxygenDurations.count} sessions terminées. Utilisation enregistrée ; aucune efficacité déduite."
            )
        )
        // The section title is the chosen label uppercased with French rules. When no IMIJECT
        // names exist, the joined list is empty and the note is just the first sentence.
        add(
            ReportSection(
                "imiject",
                crisisTreatmentLabel.uppercase(Locale.FRANCE),
                listOf(
                    "Crises avec $crisisTreatmentLabel" to proportion(imijectAttacks, count),
                    "Administrations enregistrées" to imijectCount.toString()
                ),
                "Événements enregistrés uniquement. ${crisisOnlyNames.joinToString(" / ")}"
            )
        )
        // The section is added only when custom treatments were used. "utilisation" and "crise"
        // are singular only for exactly 1; zero takes the plural.
        if (customTreatmentUsage.isNotEmpty()) {
            add(
                ReportSection(
                    "custom-treatments",
                    "TRAITEMENTS PERSONNALISÉS",
                    customTreatmentUsage.map { usage ->
                        usage.name to "${usage.uses} ${if (usage.uses == 1) "utilisation" else "utilisations"} · ${usage.attacks} ${if (usage.attacks == 1) "crise" else "crises"}"
                    },
                    "Comptage par nom enregistré au moment de l’utilisation. Un renommage peut créer une autre ligne. Aucune efficacité déduite."
                )
            )
        }
        // startDate is read as an epoch day, meaning days since 1970-01-01, and formatted with the
        // report's shared date format.
        if (source.preventiveStarts.isNotEmpty()) add(
            ReportSection(
                "preventive",
                "REPÈRES THÉRAPEUTIQUES",
                source.preventiveStarts.map { LocalDate.ofEpochDay(it.startDate).format(ReportPeriod.dateFormat) to "Début : ${it.name}" },
                "Débuts de traitement de fond renseignés. Repères temporels uniquement ; aucune efficacité ni causalité déduite."
            )
        )
        // The last sentence of the note switches between "no location recorded" and the
        // explanation of bilateral recording, depending on whether any locations exist.
        add(
            ReportSection(
                "locations",
                "LOCALISATIONS",
                locations.locationRows(),
                "Fréquence d’enregistrement des localisations, pas intensité de la douleur. Une région compte au plus une fois par crise. ${if (locations.isEmpty()) "Aucune localisation renseignée." else "Gauche et droite ensemble : bilatéral."}"
            )
        )
        // With no background episodes, the rows are empty and the note says so. Otherwise the rows
        // are, in order: the episode count, the five duration rows, the intensity statistics, and
        // then the per-location rows.
        add(
            ReportSection(
                "background",
                "DOULEURS DE FOND",
                if (source.background.isEmpty()) emptyList() else buildList {
                    add("Épisodes enregistrés" to source.background.size.toString())
                    addAll(backgroundDurations.durationRows())
                    add("Intensité moyenne" to decimal(backgroundIntensity.mean))
                    add("Intensité maximale" to decimal(backgroundIntensity.max))
                    add("Intensités renseignées" to backgroundIntensity.count.toString())
                    addAll(backgroundLocations.locationRows())
                },
                if (source.background.isEmpty()) "Aucun épisode de douleur de fond enregistré sur cette période." else "${backgroundDurations.count} épisodes avec durée connue. Localisations comptées par épisode."
            )
        )
        // Context percentages use contextsDocumented as the denominator, not count. For example, 2
        // of 5 documented crises shows "2 / 5" even if 10 crises were recorded.
        add(ReportSection("contexts", "CONTEXTES OU DÉCLENCHEURS SUSPECTÉS", contexts.map { it.label to proportion(it.count, contextsDocumented) }, "Contextes renseignés pour $contextsDocumented crises sur $count. Pourcentages parmi ces crises documentées uniquement. Choix multiples ; aucune causalité."))
        add(ReportSection("before", "ÉTAT AVANT", before.map { it.label to it.count.toString() }, "Fréquences parmi les états renseignés ; choix multiples."))
        add(ReportSection("after", "ÉTAT APRÈS", after.map { it.label to it.count.toString() }, "Fréquences parmi les états renseignés ; choix multiples."))
        // The cycle section is added only when cycle statistics are non-null.
        cycle?.let {
            add(ReportSection("cycle", "CYCLE MENSTRUEL", listOf("Pendant une période renseignée" to it.during.toString(), "Hors période renseignée" to it.outside.toString(), "Comparaison possible" to it.comparable.toString(), "Non déterminées" to it.unknown.toString()), "Chevauchement des dates de crise et des périodes renseignées. Une période ouverte est bornée à aujourd’hui. Hors période renseignée ne prouve pas une absence de règles. Aucune causalité."))
        }
        // This last section repeats the recording counts so readers can judge how complete the
        // data behind the earlier sections is.
        add(ReportSection("completeness", "COMPLÉTUDE DES DONNÉES", listOf("Crises enregistrées" to count.toString(), "Avec intensité" to withIntensity.toString(), "Avec localisation" to withLocations.toString(), "Avec contexte renseigné" to contextsDocumented.toString(), "Avec horaires complets" to completeTimes.toString()), "Indications descriptives, sans score ni évaluation médicale."))
    }
}
