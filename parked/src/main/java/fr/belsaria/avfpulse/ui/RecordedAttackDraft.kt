package fr.belsaria.avfpulse.ui

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale

/**
 * STRICT rejects impossible dates such as 31/02. The pattern uses uuuu because yyyy under STRICT
 * would also require an era.
 */
private val editDateFormat=
    DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss",Locale.FRANCE).withResolverStyle(ResolverStyle.STRICT)
fun editDateText(at:Long,zone:ZoneId=ZoneId.systemDefault()):String{
    return editDateFormat.format(Instant.ofEpochMilli(at).atZone(zone))
}
fun readEditDate(text:String,original:Long?=null,zone:ZoneId=ZoneId.systemDefault()):Long{
    // Unchanged text returns the original exactly, keeping the milliseconds that the seconds-only
    // text drops.
    if(original!=null&&text==editDateText(original,zone))return original
    val local=try{
        LocalDateTime.parse(text.trim(),editDateFormat)
    }catch(e:Exception){
        throw IllegalArgumentException("Date invalide. Format attendu : JJ/MM/AAAA HH:MM:SS.")
    }
    // An empty list means a clock-change gap. Two offsets mean an overlap.
    val offsets=zone.rules.getValidOffsets(local)!!
    if(offsets.isEmpty())throw IllegalArgumentException("Cette heure locale n’existe pas lors du changement d’heure.")
    val keptOffset=original?.let{Instant.ofEpochMilli(it).atZone(zone).offset}
    // During an overlap, the original's offset is reused if it is still valid; otherwise the input
    // is refused.
    if(offsets.size!= 1&&!offsets.contains(keptOffset)) throw IllegalArgumentException("Cette heure est ambiguë lors du changement d’heure. Choisissez une heure non ambiguë.")
    val offset= if(offsets.contains(keptOffset)) keptOffset!! else offsets.first()
    val result=local.toInstant(offset).toEpochMilli()
    if(result<0)throw IllegalArgumentException("Choisissez une date à partir du 1er janvier 1970.")
    return result
}

private fun optionalNumber(value:String,name:String):Int?{
    if(value.isBlank())return null
    // Blank means no value. Anything else must be an integer from 0 to 10.
    return value.toIntOrNull()?.takeIf{it in 0..10}
        ?: throw IllegalArgumentException("$name : choisissez une valeur de 0 à 10.")
}

private fun changedText(value:String,original:String?):String?{
    // Unchanged text returns the original, even when it is null. New blank text becomes null.
    return if(value==(original.orEmpty())) original else value.ifBlank{null}
}
