package fr.belsaria.avfpulse.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to the view model that calls cancelRecordedEdit.
 */
private class CancelRecordedEditRef(viewModel:PulseViewModel):
    FunctionReferenceImpl(0,viewModel,PulseViewModel::class.java,"cancelRecordedEdit","cancelRecordedEdit()V",0),Function0<Any?>{
    override fun invoke(){(receiver as PulseViewModel).cancelRecordedEdit()}}
