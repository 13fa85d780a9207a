/*
 * Formats durations and epoch-millisecond timestamps as text, using French names and the device
 * zone by default.
 */
package fr.belsaria.avfpulse.ui

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Negative input counts as zero. Hours do not wrap at 24: 3725000 ms gives "01:02:05", and 100
 * hours gives "100:00:00".
 */
fun formatDuration(milliseconds:Long):String{val seconds=milliseconds.coerceAtLeast(0)/1000
return String.format(Locale.ROOT,"%02d:%02d:%02d",seconds/3600,(seconds/60)%60,seconds%60)}
fun formatDate(timestamp:Long,zone:ZoneId=ZoneId.systemDefault()):String=Instant.ofEpochMilli(timestamp).atZone(zone).format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy",Locale.FRANCE))
fun formatTime(timestamp:Long,zone:ZoneId=ZoneId.systemDefault()):String=Instant.ofEpochMilli(timestamp).atZone(zone).format(DateTimeFormatter.ofPattern("HH:mm:ss",Locale.FRANCE))
